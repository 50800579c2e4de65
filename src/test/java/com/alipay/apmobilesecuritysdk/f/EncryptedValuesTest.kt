/*
 * Checks the a_2.a overloads that put a string value into a named SharedPreferences file or into a
 * JSON file at a path, and the overloads that read it back. Values must round-trip while the
 * stored form differs from the plain text. Other JSON keys must survive a write. Missing or empty
 * arguments must read as null.
 */
package com.alipay.apmobilesecuritysdk.f

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedValuesTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun storageValueRoundTripsEncrypted() {
        a_2.a(context, "secure", "token", "s3cret")

        assertEquals("s3cret", a_2.a(context, "secure", "token"))
        val stored = context.getSharedPreferences("secure", Context.MODE_PRIVATE).getString("token", null)
        // The raw preference differs from the value the read above returned.
        assertNotEquals("s3cret", stored)
    }

    @Test
    fun fileValueRoundTripsEncryptedAndKeepsOtherKeys() {
        val file = folder.newFile("values.json")
        file.writeText("""{"other":"kept"}""")

        a_2.a(file.path, "token", "s3cret")

        assertEquals("s3cret", a_2.a(file.path, "token"))
        val json = JSONObject(file.readText())
        assertEquals("kept", json.getString("other"))
        assertNotEquals("s3cret", json.getString("token"))
    }

    @Test
    fun unreadableFileContentIsReplaced() {
        val file = folder.newFile("broken.json")
        file.writeText("not json")

        // A file that is not JSON is overwritten by a JSON object whose only key is token.
        a_2.a(file.path, "token", "v")

        assertEquals("v", a_2.a(file.path, "token"))
        assertEquals(listOf("token"), JSONObject(file.readText()).keys().asSequence().toList())
    }

    @Test
    fun missingOrInvalidArgumentsGiveNull() {
        // The file starts empty. Writing first puts a present value in both stores, so each null
        // below comes only from the absent key or the bad argument.
        val file = folder.newFile("empty.json")
        a_2.a(context, "secure", "present", "v")
        a_2.a(file.path, "present", "v")

        assertNull(a_2.a(context, "secure", "absent"))
        assertNull(a_2.a(file.path, "absent"))
        assertNull(a_2.a(folder.root.path + "/none.json", "present"))
        assertNull(a_2.a(context, "", "present"))
        assertNull(a_2.a(context, "secure", ""))
        assertNull(a_2.a("", "present"))
        assertNull(a_2.a(file.path, ""))
        // The cast picks the Context overload for a null context.
        assertNull(a_2.a(null as Context?, "secure", "present"))
    }
}
