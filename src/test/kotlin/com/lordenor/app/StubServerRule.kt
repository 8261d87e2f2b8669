package com.lordenor.app

import com.lordenor.stubs.server.LordenorStubServer
import org.junit.rules.ExternalResource

/**
 * The server stand-in (stubs/server) for one test: started on a free loopback port, with
 * `lordenor.api.url` pointing LordenorApi at it, stopped after. `@get:Rule val server = StubServerRule()`.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: LordenorStubServer
        private set

    override fun before() {
        server = LordenorStubServer().apply { start() }
        System.setProperty("lordenor.api.url", server.baseUrl)
    }

    override fun after() {
        server.stop()
        System.clearProperty("lordenor.api.url")
    }
}
