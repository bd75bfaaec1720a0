/*
 * Splits each tool's setup into applying its Gradle plugin and configuring it.
 */
package dev.lanvoro.dexter.config

import org.gradle.api.Project

interface DexterConfigurer {

    fun applyPlugin(project: Project)

    fun applyConfig(project: Project)
}
