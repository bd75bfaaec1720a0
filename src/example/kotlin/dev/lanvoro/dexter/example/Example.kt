/*
 * Does Gradle's part for a try of Dexter: builds the projects of a Gradle build folder through
 * ProjectBuilder, applies the plugin by its id and runs the named tasks' actions.
 * Arguments: the build folder, then the task names.
 */
package dev.lanvoro.dexter.example

import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val dir = File(args[0]).absoluteFile
    val gradleHome = File(System.getProperty("user.home"), ".gradle")
    val root = ProjectBuilder.builder().withName(dir.name).withProjectDir(dir).withGradleUserHomeDir(gradleHome).build()
    val includes = Regex("""include\("([^"]+)"\)""").findAll(File(dir, "settings.gradle.kts").readText())
    val projects = listOf(root) + includes.map { it.groupValues[1].removePrefix(":") }.map {
        ProjectBuilder.builder().withName(it).withParent(root).withProjectDir(File(dir, it)).build()
    }
    projects.forEach { it.repositories.mavenCentral() }
    root.pluginManager.apply("dev.lanvoro.dexter")
    projects.forEach { (it as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(it, it.state) }
    for (name in args.drop(1)) {
        projects.mapNotNull { it.tasks.findByName(name) }.forEach { task ->
            // As Gradle does, a task whose source files are all missing is skipped.
            val result = if (task.inputs.hasSourceFiles && task.inputs.sourceFiles.isEmpty) {
                "NO-SOURCE"
            } else {
                runCatching { task.actions.forEach { it.execute(task) } }.fold({ "OK" }, { "FAILED ${it.message}" })
            }
            println("${task.path} $result")
        }
    }
    // Gradle's runtime leaves threads running that would keep the JVM alive.
    exitProcess(0)
}
