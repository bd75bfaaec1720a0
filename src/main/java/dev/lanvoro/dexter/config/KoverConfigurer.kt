/*
 * Applies Kover to one project and gives its merged and per-project reports the same class
 * filters: everything under dev.lanvoro except DI, test, BuildConfig, binding and UI classes. It
 * then makes check verify a minimum instruction coverage.
 */
package dev.lanvoro.dexter.config

import kotlinx.kover.api.CounterType
import kotlinx.kover.api.KoverMergedConfig
import kotlinx.kover.api.KoverProjectConfig
import kotlinx.kover.api.VerificationTarget
import kotlinx.kover.api.VerificationValueType
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure

@Suppress("MagicNumber")
object KoverConfigurer : DexterConfigurer {

    /**
     * Lowest covered percentage, as a whole number, before verification fails.
     */
    private const val MIN_TEST_COVERAGE = 60

    override fun applyPlugin(project: Project) {
        project.apply(plugin = "org.jetbrains.kotlinx.kover")
    }

    override fun applyConfig(project: Project) {
        val koverIncludes = listOf(
            "dev.lanvoro.*"
        )
        val koverExcludes = listOf(
            "*.di.*",
            "*.BuildConfig",
            "*.*FragmentDirections*",
            "*.*FragmentArgs*",
            "*.*Binding",
            "*.*Application",
            "*.ui.*Activity*",
            "*.ui.*Adapter*",
            "*.ui.*Dialog*",
            "*.ui.*Field*",
            "*.ui.*Fragment*",
            "*.ui.*Layout*",
            "*.ui.*Preference*",
            "*.ui.*Screen*",
            "*.ui.*View*",
            "*.ui.*ViewHolder*",
            "*.di.*",
            "*.test.*",
        )
        // The merged config is enabled so its report can combine projects, and its filters mirror
        // the per-project ones below so both reports count the same classes.
        project.extensions.configure<KoverMergedConfig> {
            enable()

            filters {
                classes {
                    includes.addAll(koverIncludes)
                    excludes.addAll(koverExcludes)
                }
            }
        }
        project.extensions.configure<KoverProjectConfig> {
            filters {
                classes {
                    includes.addAll(koverIncludes)
                    excludes.addAll(koverExcludes)
                }
            }

            verify {
                // Runs verification as part of check, so coverage below the bound fails the build.
                onCheck.set(true)

                rule {
                    isEnabled = true
                    target = VerificationTarget.ALL

                    bound {
                        minValue = MIN_TEST_COVERAGE
                        // Coverage is counted in bytecode instructions, so 590 of 1000 covered
                        // instructions (59 percent) fails.
                        counter = CounterType.INSTRUCTION
                        valueType = VerificationValueType.COVERED_PERCENTAGE
                    }
                }
            }
        }
    }
}
