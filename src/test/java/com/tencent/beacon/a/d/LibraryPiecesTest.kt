/*
 * Checks how a CompletedState hands a cancellation to its handler and callback, the one-time mark
 * of HandledException, and DisposeHandler calls. It also checks that PackageReference equality
 * rests on the container class and that ArrayIterator runs out. Last, it checks what running e_2
 * on a g_2 leaves in the g_2's file.
 */
package com.tencent.beacon.a.d

import java.io.File
import java.nio.ByteBuffer
import kotlin.jvm.internal.ArrayIterator
import kotlin.jvm.internal.PackageReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import task.state.CancelDispatcher
import task.state.CancelHandler
import task.state.CompletedState
import task.state.DisposeHandler
import task.state.HandledException

/** The library-like pieces nothing in the app calls: task.state, kotlin.jvm.internal, beacon's e_2. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun cancelDispatchHandledAndDispose() {
        val order = mutableListOf<String>()
        val handler = object : CancelHandler() {
            override fun onCancelled(cause: Throwable?) { order += "handler" }
        }
        val dispatcher = CancelDispatcher<Any>()
        val cause = IllegalStateException()
        // With both a handler and a callback, the handler runs first. With neither, nothing is
        // added. With only a callback, that callback runs.
        CompletedState("r", handler, { order += "callback" }).dispatchCancel(dispatcher, cause)
        CompletedState("r").dispatchCancel(dispatcher, cause)
        CompletedState("r", onCancellation = { order += "alone" }).dispatchCancel(dispatcher, cause)
        assertEquals(listOf("handler", "callback", "alone"), order)

        val handled = HandledException(cause)
        // markHandled returns true only on its first call.
        assertTrue(handled.markHandled())
        assertFalse(handled.markHandled())
        assertTrue(handled.isHandled())

        var disposed = 0
        CompletedState(null, DisposeHandler { disposed++ }).dispatchCancel(dispatcher, cause)
        DisposeHandler { disposed++ }.invoke(null)
        assertEquals(2, disposed)
    }

    @Test
    fun containerEqualityAndArrayIterator() {
        // The references are equal despite different names, and so are their hash codes, so only
        // the container class counts.
        assertEquals(PackageReference(String::class.java, "a"), PackageReference(String::class.java, "b"))
        assertEquals(PackageReference(String::class.java, "a").hashCode(), PackageReference(String::class.java, "b").hashCode())
        assertNotEquals(PackageReference(String::class.java, "a"), PackageReference(Int::class.java, "a"))

        val iterator = ArrayIterator(arrayOf("x"))
        assertEquals("x", iterator.next())
        // Past the single element, next throws NoSuchElementException and hasNext stays false.
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
        assertFalse(iterator.hasNext())
    }

    @Test
    fun propertiesWrittenIntoMappedFileGrowingIt() {
        val file = File.createTempFile("beacon", ".properties").apply { deleteOnExit() }
        // The asserts read the file as an int length at byte 0, then the properties text from byte
        // 10, in ISO-8859-1.
        val owner = g_2(file, 20)
        fun check() {
            e_2(owner).run()
            val expected = owner.c.toString().toByteArray(Charsets.ISO_8859_1)
            val written = ByteBuffer.wrap(file.readBytes())
            assertEquals(expected.size, written.getInt(0))
            assertEquals(String(expected, Charsets.ISO_8859_1), String(file.readBytes(), 10, expected.size, Charsets.ISO_8859_1))
        }
        owner.c.setProperty("k", "v")
        check()
        // The short text fits, so e keeps its starting 20.
        assertEquals(20, owner.e)
        owner.c.setProperty("longer key", "a value that no longer fits")
        check()
        // The longer text does not fit, so e grows to the text length plus the 10 bytes before it,
        // and the file length grows to match.
        assertEquals(owner.c.toString().length + 10, owner.e)
        assertEquals(owner.e.toLong(), file.length())

        // With d set to null, the write fails and exactly one error line is logged under the
        // beacon tag.
        owner.d = null
        e_2(owner).run()
        assertEquals("[504] [properties] write to file error!", ShadowLog.getLogsForTag("beacon").single().msg)
    }
}
