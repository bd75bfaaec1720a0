/*
 * Holds a fixed list of configurers and runs each over a Gradle project in two passes: applyAll
 * calls applyPlugin on every configurer, and configureAll calls applyConfig on every configurer.
 */
package dev.lanvoro.dexter.plugin

import dev.lanvoro.dexter.config.DetektConfigurer
import dev.lanvoro.dexter.config.DexterConfigurer
import dev.lanvoro.dexter.config.DoctorConfigurer
import dev.lanvoro.dexter.config.KoverConfigurer
import dev.lanvoro.dexter.config.KtlintConfigurer
import dev.lanvoro.dexter.config.SpotlessConfigurer
import dev.lanvoro.dexter.config.VersionsConfigurer
import org.gradle.api.Project

object Dexter {

    /**
     * List order sets the order both passes visit the configurers.
     */
    private val Configurers: List<DexterConfigurer> = listOf(
        DetektConfigurer,
        DoctorConfigurer,
        KoverConfigurer,
        KtlintConfigurer(),
        SpotlessConfigurer,
        VersionsConfigurer,
    )

    fun applyAll(project: Project) {
        println("DEXTER-LOG applyAll $project")
        Configurers.forEach {
            it.applyPlugin(project)
        }
    }

    fun configureAll(project: Project) {
        println("DEXTER-LOG configureAll $project")
        Configurers.forEach {
            it.applyConfig(project)
        }
    }
}
