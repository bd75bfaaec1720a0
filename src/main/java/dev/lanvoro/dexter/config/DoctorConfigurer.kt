/*
 * Applies the com.osacky.doctor plugin to the given project alone and keeps its defaults, so
 * applyConfig does nothing.
 */
package dev.lanvoro.dexter.config

import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply

object DoctorConfigurer : DexterConfigurer {

    override fun applyPlugin(project: Project) {
        project.apply(plugin = "com.osacky.doctor")
    }

    override fun applyConfig(project: Project) {
        // do nothing
    }
}
