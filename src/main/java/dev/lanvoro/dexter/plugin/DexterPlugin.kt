/*
 * Gradle plugin entry point that runs the plugin pass, then the config pass, on the target
 * project.
 */
package dev.lanvoro.dexter.plugin

import org.gradle.api.Plugin
import org.gradle.api.Project

class DexterPlugin : Plugin<Project> {

    override fun apply(target: Project) {
        Dexter.applyAll(target)
        Dexter.configureAll(target)
        target.allprojects {
            tasks.create("dexterCheck") {
                dependsOn("detekt", "ktlintCheck", "spotlessCheck")
            }
        }
    }
}
