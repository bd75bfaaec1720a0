/*
 * Stand-in for the few members of Gradle's Kotlin DSL that Dexter calls. The real DSL ships only
 * inside a Gradle distribution; each member here hands on to Gradle's own API.
 */
package org.gradle.kotlin.dsl

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.tasks.TaskCollection

/** Applies the plugin with the given id to this project. */
fun Project.apply(plugin: String) = pluginManager.apply(plugin)

/** Configures the extension of type [T]. */
inline fun <reified T : Any> ExtensionContainer.configure(noinline action: T.() -> Unit) =
    configure(T::class.java, action)

/** Configures every task of type [S], now and later. */
inline fun <reified S : Task> TaskCollection<in S>.withType(noinline action: S.() -> Unit) =
    withType(S::class.java, action)
