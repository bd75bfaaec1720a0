/*
 * Tests the Dexter Gradle plugin on in-memory projects that ProjectBuilder creates in a JUnit
 * temporary folder. The plugin is applied by id to the root only, and the tests check the plugins,
 * extensions and tasks it sets up on the root and on the child. ProjectBuilder never evaluates
 * projects, so tests that need the plugin's afterEvaluate setup fire it by hand. The
 * dependencyUpdates test writes a small file-based Maven repository, runs the task's actions
 * directly and reads the text report. The file-level Suppress lets this code use declarations its
 * visibility would otherwise block.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package dev.lanvoro.dexter

import com.diffplug.gradle.spotless.SpotlessTask
import com.github.benmanes.gradle.versions.updates.DependencyUpdatesTask
import dev.lanvoro.dexter.config.KtlintConfigurer
import io.gitlab.arturbosch.detekt.Detekt
import kotlinx.kover.api.CounterType
import kotlinx.kover.api.KoverMergedConfig
import kotlinx.kover.api.KoverProjectConfig
import kotlinx.kover.api.VerificationTarget
import kotlinx.kover.api.VerificationValueType
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.specs.Spec
import org.gradle.testfixtures.ProjectBuilder
import org.jlleitschuh.gradle.ktlint.KtlintExtension
import org.jlleitschuh.gradle.ktlint.reporter.ReporterType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class DexterPluginTest {
    /**
     * JUnit gives each test a fresh folder, so files written by one test never reach another.
     */
    @TempDir
    lateinit var dir: File

    /** A root project with one subproject, and Dexter applied to the root by its id. */
    private fun build(withSub: Boolean = true): List<Project> {
        val root = ProjectBuilder.builder().withProjectDir(dir).build()
        // The child builder is only built when withSub is true, so build(false) yields a root with
        // no child at all.
        val sub = ProjectBuilder.builder().withName("sub").withParent(root).withProjectDir(File(dir, "sub"))
        val projects = if (withSub) listOf(root, sub.build()) else listOf(root)
        projects.forEach { it.repositories.mavenCentral() }
        // Only the root gets the plugin, so anything found on the child must have been applied by
        // the plugin itself.
        root.pluginManager.apply("dev.lanvoro.dexter")
        return projects
    }

    /**
     * This replays the evaluation callbacks that a real build would run after the project's
     * script, including any the plugin registered.
     */
    private fun afterEvaluate(project: Project) =
        (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)

    @Test
    fun `applies the tools to every project and the root-only ones to the root`() {
        // This destructuring needs withSub left true, since a one-element list has no second
        // component.
        val (root, sub) = build()
        listOf("io.gitlab.arturbosch.detekt", "org.jlleitschuh.gradle.ktlint", "com.diffplug.spotless").forEach {
            // The plugin id is the failure message, so a failing case names the plugin.
            assertTrue(root.pluginManager.hasPlugin(it) && sub.pluginManager.hasPlugin(it), it)
        }
        listOf("com.osacky.doctor", "org.jetbrains.kotlinx.kover", "com.github.ben-manes.versions").forEach {
            assertTrue(root.pluginManager.hasPlugin(it) && !sub.pluginManager.hasPlugin(it), it)
        }
    }

    @Test
    fun `detekt reads the root detekt yml and requires the html report`() {
        build().forEach {
            val detekt = it.tasks.getByName("detekt") as Detekt
            // Both projects must read the root's detekt.yml and no per-project file.
            assertEquals(setOf(File(dir, "detekt.yml")), detekt.config.files)
            assertTrue(detekt.buildUponDefaultConfig)
            assertTrue(detekt.reports.html.required.get())
        }
    }

    @Test
    fun `kover merges, filters and verifies 60 percent of instructions on check`() {
        val root = build()[0]
        val merged = root.extensions.getByType(KoverMergedConfig::class.java)
        val project = root.extensions.getByType(KoverProjectConfig::class.java)
        assertTrue(merged.isEnabled.get())
        // The merged report and the per-project config must carry the same class filters.
        listOf(merged.filters.classes.get(), project.filters.classes.get()).forEach {
            assertEquals(listOf("dev.lanvoro.*"), it.includes)
            assertTrue(it.excludes.containsAll(listOf("*.di.*", "*.BuildConfig", "*.test.*")))
        }
        assertTrue(project.verify.onCheck.get())
        // single() fails when there is not exactly one rule and one bound, so an added rule also
        // breaks this test.
        val rule = project.verify.rules.get().single()
        val bound = rule.bounds.get().single()
        assertTrue(rule.isEnabled)
        assertEquals(VerificationTarget.ALL, rule.target)
        assertEquals(CounterType.INSTRUCTION, bound.counter)
        assertEquals(VerificationValueType.COVERED_PERCENTAGE, bound.valueType)
        assertEquals(60, bound.minValue)
    }

    @Test
    fun `ktlint writes html reports and takes the version it is given, else its default`() {
        val projects = build()
        val plain = ProjectBuilder.builder().build().also { it.pluginManager.apply("org.jlleitschuh.gradle.ktlint") }
        val ktlint = { project: Project -> project.extensions.getByType(KtlintExtension::class.java) }
        projects.forEach {
            assertTrue(ReporterType.HTML in ktlint(it).reporterExtension.reporters.get())
            assertEquals(ktlint(plain).version.get(), ktlint(it).version.get())
        }
        // The configurer runs on the root only, yet the next line expects the child's version to
        // change too.
        KtlintConfigurer(projects[0].provider { "0.50.0" }).applyConfig(projects[0])
        projects.forEach { assertEquals("0.50.0", ktlint(it).version.get()) }
    }

    @Test
    fun `spotless formats only the matching files directly in each project folder`() {
        // Example: a.json sits in the root folder, b.json one folder deeper, and c.json in the
        // child's folder.
        listOf("a.json", "nested/b.json", "sub/c.json").forEach { File(dir, it).apply { parentFile.mkdirs() }.writeText("{}") }
        build().forEach { project ->
            afterEvaluate(project)
            listOf("Misc", "Cpp", "Freshmark", "Json", "Yaml").forEach {
                assertTrue((project.tasks.getByName("spotless$it") as SpotlessTask).steps.isNotEmpty(), it)
            }
            val json = (project.tasks.getByName("spotlessJson") as SpotlessTask).target.files
            // The root matches only a.json and not nested/b.json or sub/c.json, so the JSON target
            // does not search subfolders.
            assertEquals(setOf(project.file(if (project == project.rootProject) "a.json" else "c.json")), json)
        }
    }

    @Test
    fun `dependencyUpdates offers unstable candidates only to unstable versions`() {
        // Each artifact gets a POM per version plus a maven-metadata.xml that lists its versions,
        // enough for Gradle to resolve from local files.
        val repo = File(dir, "repo")
        mapOf(
            "stable" to listOf("1.2.0", "1.3.0-RC1", "1.3.0-alpha1", "1.3.0-beta1"),
            "unstable" to listOf("1.2.0-beta01", "1.3.0-alpha02"),
            "newer" to listOf("1.0.0", "1.1.0"),
        ).forEach { (name, versions) ->
            val coordinates = "<groupId>test</groupId><artifactId>$name</artifactId>"
            versions.forEach {
                File(repo, "test/$name/$it/$name-$it.pom").apply { parentFile.mkdirs() }
                    .writeText("<project><modelVersion>4.0.0</modelVersion>$coordinates<version>$it</version></project>")
            }
            File(repo, "test/$name/maven-metadata.xml").writeText(
                "<metadata>$coordinates<versioning><versions>" +
                    versions.joinToString("") { "<version>$it</version>" } + "</versions></versioning></metadata>"
            )
        }
        val root = build(withSub = false)[0]
        // Removing Maven Central leaves the local repository as the only source of versions.
        root.repositories.clear()
        root.repositories.maven { url = repo.toURI() }
        root.configurations.create("lib")
        listOf("stable:1.2.0", "unstable:1.2.0-beta01", "newer:1.0.0").forEach { root.dependencies.add("lib", "test:$it") }
        val task = root.tasks.getByName("dependencyUpdates") as DependencyUpdatesTask
        // Skipping the Gradle release check keeps the run off the network.
        task.checkForGradleUpdate = false
        // Only the lib configuration is checked, so no other configuration adds entries to the
        // report.
        task.filterConfigurations = Spec { it.name == "lib" }
        task.actions.forEach { it.execute(task) }
        val report = File(dir, "build/dependencyUpdates/report.txt").readText()
        // Example: stable 1.2.0 is offered only RC, alpha and beta versions, none of which count,
        // so it appears as up to date; unstable 1.2.0-beta01 is offered 1.3.0-alpha02; newer moves
        // from 1.0.0 to 1.1.0.
        assertTrue(" - test:stable:1.2.0" in report, report)
        assertTrue("test:unstable [1.2.0-beta01 -> 1.3.0-alpha02]" in report, report)
        assertTrue("test:newer [1.0.0 -> 1.1.0]" in report, report)
    }

    @Test
    fun `dexterCheck runs detekt, ktlint and spotless on every project`() {
        build().forEach {
            // The comparison is on the exact set, so an added or missing dependency fails the
            // test.
            assertEquals(setOf("detekt", "ktlintCheck", "spotlessCheck"), it.tasks.getByName("dexterCheck").dependsOn)
        }
    }
}
