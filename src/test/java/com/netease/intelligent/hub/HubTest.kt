/*
 * Exercises Hub's dependency resolution, its counted uninstall and its API registry, using small
 * components whose life classes mostly just declare dependencies. Each Component names its
 * ComponentLife by class name. Installing Top is expected to pull in Middle and Base through
 * TopLife.onDepend and to register GreetApi from onInitialize. LoopA and LoopB depend on each
 * other, so installing either must be refused. tearDown keeps uninstalling until each of Top,
 * Middle and Base is gone, because one component can be held by more than one install.
 */
package com.netease.intelligent.hub

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.components.Component
import com.netease.intelligent.components.ComponentApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class HubTest {

    interface GreetApi : ComponentApi {
        fun greet(): String
    }

    class Base : Component() {
        override fun name() = "Base"
        /**
         * life() returns a class name, not an instance. It is left to Hub to find BaseLife from
         * that name.
         */
        override fun life(): String = BaseLife::class.java.name
    }

    class BaseLife : ComponentLife() {
        override fun onDepend() = Unit
        override fun onInitialize() = Unit
        override fun onExecute() = Unit
        override fun onDestroy() = Unit
    }

    class Middle : Component() {
        override fun name() = "Middle"
        override fun life(): String = MiddleLife::class.java.name
    }

    class MiddleLife : ComponentLife() {
        /**
         * Middle's only dependency, so installing Middle also installs Base.
         */
        override fun onDepend() = depend(Base::class)
        override fun onInitialize() = Unit
        override fun onExecute() = Unit
        override fun onDestroy() = Unit
    }

    class Top : Component() {
        override fun name() = "Top"
        override fun life(): String = TopLife::class.java.name
    }

    class TopLife : ComponentLife() {
        /**
         * Base is needed twice over, once directly and once through Middle. The test checks that
         * Base stays installed until its last holder is removed.
         */
        override fun onDepend() {
            depend(Middle::class)
            depend(Base::class)
        }

        /**
         * GreetApi is registered only while Top is installed. The test expects uninstalling Top to
         * remove it.
         */
        override fun onInitialize() = registerApi(GreetApi::class, object : GreetApi {
            override fun greet() = "hello"
        })

        override fun onExecute() = Unit
        override fun onDestroy() = Unit
    }

    class LoopA : Component() {
        override fun name() = "LoopA"
        override fun life(): String = LoopALife::class.java.name
    }

    class LoopALife : ComponentLife() {
        /**
         * LoopA needs LoopB and LoopB needs LoopA, a loop of two that install has to report.
         */
        override fun onDepend() = depend(LoopB::class)
        override fun onInitialize() = Unit
        override fun onExecute() = Unit
        override fun onDestroy() = Unit
    }

    class LoopB : Component() {
        override fun name() = "LoopB"
        override fun life(): String = LoopBLife::class.java.name
    }

    class LoopBLife : ComponentLife() {
        override fun onDepend() = depend(LoopA::class)
        override fun onInitialize() = Unit
        override fun onExecute() = Unit
        override fun onDestroy() = Unit
    }

    @After
    fun tearDown() {
        // A component pulled in by several installs counts each one, so one uninstall may leave it
        // installed. Looping until isInstalled turns false clears every count.
        listOf(Top::class, Middle::class, Base::class).forEach { while (Hub.isInstalled(it)) Hub.uninstall(it) }
    }

    @Test
    fun installResolvesDependenciesAndUninstallFollowsReferenceCounts() {
        // Middle is installed first, so Middle and Base each already have a holder before Top adds
        // more.
        Hub.install<Middle>()
        Hub.install<Top>()
        assertTrue(Hub.isInstalled<Base>())
        assertEquals("hello", Hub.api<GreetApi>().greet())

        // Middle and Base are still held by the earlier install of Middle.
        Hub.uninstall(Top::class)
        assertFalse(Hub.isInstalled<Top>())
        assertFalse(Hub.isRegistered(GreetApi::class))
        assertTrue(Hub.isInstalled<Middle>())
        assertTrue(Hub.isInstalled<Base>())

        // Removing the last holder of Middle also releases Base, its dependency.
        Hub.uninstall(Middle::class)
        assertFalse(Hub.isInstalled<Base>())
    }

    /**
     * Installing LoopA is expected to throw LoopDependException when the chain of dependencies
     * comes back to LoopA.
     */
    @Test(expected = LoopDependException::class)
    fun dependencyLoopIsReported() {
        Hub.install<LoopA>()
    }

    @Test(expected = ComponentApiException::class)
    fun unregisteredApiIsRefused() {
        // No component in this test has registered GreetApi, so asking for it throws instead of
        // returning anything.
        Hub.api<GreetApi>()
    }
}
