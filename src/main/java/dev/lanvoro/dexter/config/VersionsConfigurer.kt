/*
 * Configures the dependency-updates task of the ben-manes versions plugin, on the root project
 * only, so that it does not offer an upgrade that would move a stable dependency to a pre-release.
 */
package dev.lanvoro.dexter.config

import com.github.benmanes.gradle.versions.updates.DependencyUpdatesTask
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.withType

object VersionsConfigurer : DexterConfigurer {
    override fun applyPlugin(project: Project) {
        project.apply(plugin = "com.github.ben-manes.versions")
    }

    override fun applyConfig(project: Project) {
        project.tasks.withType<DependencyUpdatesTask> {
            rejectVersionIf {
                val isStable = isStable(candidate.version)
                val currentIsStable = isStable(currentVersion)

                // Reject version if the current one is stable and the new version is not
                !isStable && currentIsStable
            }
        }
    }

    private val BlockedVersions = listOf("alpha", "beta", "rc")

    private fun isStable(version: String): Boolean {
        val stable = BlockedVersions.none { version.contains(it, ignoreCase = true) }
        println("$version isStable = $stable")
        return stable
    }
}
