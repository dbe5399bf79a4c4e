package com.torvinor.host

import com.torvinor.stub.StubServer
import java.io.File
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric, with the stand-in server kept outside the sandbox: one server per process, shared
 * by every test class.
 */
class SdkRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * The stub package loads outside the sandbox's loader, so every sandbox shares one server and
     * its static state.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.torvinor.stub")
            .build()

    /**
     * The server is up, with the run's data (a host run's <script>.server.json, else none), before
     * the app starts: the start already asks it for the device fingerprint.
     */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val server = StubServer.start()
        // Drops data from an earlier test before loading this run's.
        server.clear()
        // run.txt gives run.server.json. A name without .txt just gets .server.json appended.
        System.getProperty("host.script")?.let { File(it.removeSuffix(".txt") + ".server.json") }
            ?.takeIf { it.exists() }?.let { server.load(it.toPath()) }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
