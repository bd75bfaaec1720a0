package dev.lanvoro.dexter.config

import org.gradle.api.Project
import org.gradle.api.provider.Provider
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.jlleitschuh.gradle.ktlint.KtlintExtension
import org.jlleitschuh.gradle.ktlint.reporter.ReporterType

class KtlintConfigurer(
    private val ktlintVersion: Provider<String>? = null
) : DexterConfigurer {
    override fun applyPlugin(project: Project) = project.allprojects {
        apply(plugin = "org.jlleitschuh.gradle.ktlint")
    }

    override fun applyConfig(project: Project) = project.allprojects {
        extensions.configure<KtlintExtension> {
            // A null provider keeps the plugin's default version; otherwise the value is read at
            // once with get().
            ktlintVersion?.let { version.set(it.get()) }
            reporters {
                reporter(ReporterType.HTML)
            }
        }
    }
}
