/*
 * Applies detekt to the root project and all subprojects, then gives each one shared rule file and
 * HTML reports; applyConfig needs the plugin applied first.
 */
package dev.lanvoro.dexter.config

import io.gitlab.arturbosch.detekt.Detekt
import io.gitlab.arturbosch.detekt.extensions.DetektExtension
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.withType

object DetektConfigurer : DexterConfigurer {

    override fun applyPlugin(project: Project) {
        project.allprojects {
            apply(plugin = "io.gitlab.arturbosch.detekt")
        }
    }

    override fun applyConfig(project: Project) {
        project.allprojects {
            extensions.configure<DetektExtension> {
                // Each project reads detekt.yml from the root directory, layered over detekt's
                // default rules.
                config.setFrom(files("${rootProject.rootDir}/detekt.yml"))
                buildUponDefaultConfig = true
            }

            tasks.withType<Detekt> {
                reports.html.required.set(true)
            }
        }
    }
}
