package dev.lanvoro.dexter.config

import com.diffplug.gradle.spotless.SpotlessExtension
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure

object SpotlessConfigurer : DexterConfigurer {
    override fun applyPlugin(project: Project) = project.allprojects {
        apply(plugin = "com.diffplug.spotless")
    }

    override fun applyConfig(project: Project) = project.allprojects {
        // Targets are globs relative to each project directory, so "*.md" covers only files
        // directly in it, not in subfolders.
        extensions.configure<SpotlessExtension> {
            format("misc") {
                target("*.gradle", "*.gitignore", "*.pro")
                // define the steps to apply to those files
                indentWithSpaces()
                trimTrailingWhitespace()
                endWithNewline()
            }
            cpp {
                target("*.cpp", "*.c", "*.cc", "*.h", "*.hpp")
                // This step needs a clang-format executable available.
                clangFormat()
            }
            freshmark {
                target("*.md")
            }
            json {
                target("*.json")
                simple()
            }
            yaml {
                target("*.yml", "*.yaml")
                jackson()
            }
        }
    }
}
