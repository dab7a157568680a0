/*
 * Collects unrelated static helpers for line reading, okio stream wrapping, colour blending and
 * theme lookups, VPN connection-state checks, null checks on provided values, SHA-1 hex and
 * Poly1305 MAC computation, local and public address lists, and coroutine glue. The class itself
 * is also a Glide transcoder that turns a GifDrawable into its raw bytes. The helpers are
 * independent and need no call order. The only shared state is a per-thread scratch array used by
 * isColorLight, and poly1305Mac does its byte packing through readUInt32LE and writeUInt32LE.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.util

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.common.states.ConnectionState
import com.wireguard.config.ParseException
import io.sentry.Sentry
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.Buffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.util.ByteBufferUtil
import com.google.android.material.resources.MaterialAttributes
import com.wireguard.config.InetNetwork
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.getOrCreateCancellableContinuation
import kotlinx.coroutines.resume
import kotlin.coroutines.Continuation
import kotlinx.coroutines.asCoroutineDispatcher
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import zendesk.classic.messaging.AgentDetails
import zendesk.classic.messaging.ui.AvatarState

class AppHelpers : ResourceTranscoder<GifDrawable, ByteArray> {
    companion object {
        @JvmStatic
        fun BufferedReader.linesOf(): Sequence<String> {
            return lineSequence()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readAllLines(reader: BufferedReader): ArrayList<String> {
            // On failure the rethrow passes through the finally that closes reader, keeping a close
            // error as suppressed; close() below runs only when every line was read.
            val lines = ArrayList<String>()
            try {
                for (line in reader.linesOf()) {
                    lines.add(line)
                }
            } catch (e: Throwable) {
                try {
                    throw e
                } finally {
                    try {
                        reader.close()
                    } catch (closeException: Throwable) {
                        e.addSuppressed(closeException)
                    }
                }
            }
            // Reached only when the loop finished, because the catch block always rethrows, so the
            // reader is closed exactly once on either path.
            reader.close()
            return lines
        }

        @JvmStatic
        fun <T> liveDataBuilder(
            context: kotlin.coroutines.CoroutineContext,
            function: suspend LiveDataScope<T>.() -> Unit
        ): LiveData<T> {
            return liveData(context, block = function)
        }

        /**
         * Scales the overlay's own alpha by the factor, then composites it over the background; an
         * opaque overlay with factor 0.5 gets alpha round(127.5) = 128.
         */
        @JvmStatic
        fun blendColorWithAlpha(alpha: Float, backgroundColor: Int, overlayColor: Int): Int {
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * alpha)), backgroundColor)
        }

        @JvmStatic
        fun isColorLight(color: Int): Boolean {
            // Only the exact value 0 (fully transparent black) short-circuits to false; any other
            // colour is judged on RGB alone, with its alpha ignored.
            if (color != 0) {
                // The scratch array is per thread, so concurrent callers never overwrite each
                // other's intermediate XYZ values, and each thread allocates it only once.
                val threadLocal = xyzScratch
                var xyz = threadLocal.get()
                if (xyz == null) {
                    xyz = DoubleArray(3)
                    threadLocal.set(xyz)
                }

                val r = Color.red(color)
                val g = Color.green(color)
                val b = Color.blue(color)
                if (xyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                } else {
                    // Each channel is converted from sRGB to linear light before the matrix, so
                    // mid grey 128 becomes about 0.216, not 0.502.
                    var red = r.toDouble() / 255.0
                    red = if (red < 0.04045) red / 12.92 else Math.pow((red + 0.055) / 1.055, 2.4)
                    var green = g.toDouble() / 255.0
                    green = if (green < 0.04045) green / 12.92 else Math.pow((green + 0.055) / 1.055, 2.4)
                    var blue = b.toDouble() / 255.0
                    blue = if (blue < 0.04045) blue / 12.92 else Math.pow((blue + 0.055) / 1.055, 2.4)
                    xyz[0] = (red * 0.4124 + green * 0.3576 + blue * 0.1805) * 100.0
                    xyz[1] = (red * 0.2126 + green * 0.7152 + blue * 0.0722) * 100.0
                    xyz[2] = (red * 0.0193 + green * 0.1192 + blue * 0.9505) * 100.0
                    // Only Y (relative luminance) decides: white gives Y = 100, so 1.0 > 0.5 is
                    // true; grey 128 gives about 21.6, so it is judged dark.
                    return (xyz[1] / 100.0) > 0.5
                }
            } else {
                return false
            }
        }

        @JvmStatic
        fun isConnectedState(globalStateManager: GlobalStateManager): Boolean {
            // Reads the current connection state each call; both the plain connected state and the
            // trigger-connected state count.
            return arrayOf(ConnectionState.CONNECTED, ConnectionState.TRIGGER_CONNECTED).contains(globalStateManager.connectionState.getValue().state)
        }

        @JvmStatic
        fun isDisconnectedState(globalStateManager: GlobalStateManager): Boolean {
            // Six states count as disconnected here, including the pending-permission and the
            // CB/KS states, so a true result does not mean the plain disconnected state.
            return arrayOf(
                ConnectionState.DISCONNECTED, ConnectionState.PERMISSION_PENDING, ConnectionState.PERMISSION_PENDING_CB,
                ConnectionState.CB_ACTIVE, ConnectionState.PERMISSION_PENDING_KS, ConnectionState.KS_ACTIVE
            ).contains(globalStateManager.connectionState.getValue().state)
        }

        @JvmStatic
        fun resolveViewThemeColor(view: View, attr: Int): Int {
            val context: Context = view.context
            val typedValue: TypedValue = MaterialAttributes.resolveTypedValueOrThrow(view.context, attr, view.javaClass.canonicalName)
            val resourceId = typedValue.resourceId
            // A non-zero resource id means the attribute points at a colour resource that must be
            // looked up; otherwise the colour is stored inline in data.
            if (resourceId != 0) {
                return context.getColor(resourceId)
            }
            return typedValue.data
        }

        @JvmStatic
        fun resolveThemeColor(attr: Int, context: Context, defaultColor: Int): Int {
            // An attribute that does not resolve yields a null TypedValue, which falls through to
            // defaultColor.
            val typedValue: TypedValue? = MaterialAttributes.resolve(context, attr)
            val color: Int? = if (typedValue != null) {
                val resourceId = typedValue.resourceId
                if (resourceId != 0) {
                    context.getColor(resourceId)
                } else {
                    typedValue.data
                }
            } else {
                null
            }
            if (color != null) {
                return color
            }
            return defaultColor
        }

        @JvmStatic
        fun toAgentInfo(agentDetails: AgentDetails): AvatarState {
            // Only the first character of the name is kept, and only when hasLength passes;
            // otherwise "".
            val abbreviatedFirstName = if (StringChecks.hasLength(agentDetails.agentName)) agentDetails.agentName.substring(0, 1) else ""
            // The avatar path and agent id pass through unchanged, next to the abbreviated name.
            return AvatarState(agentDetails.avatarPath, abbreviatedFirstName, agentDetails.agentId, 3, false)
        }

        @JvmStatic
        fun findApplication(startContext: Context): Application {
            if (startContext is Application) {
                return startContext
            }
            var context = startContext
            // Walks the chain of base contexts; the loop stops at the first context that is not a
            // ContextWrapper, and then no Application was found and an exception is thrown.
            while (context is ContextWrapper) {
                context = context.baseContext
                if (context is Application) {
                    return context
                }
            }
            throw IllegalStateException("Could not find an Application in the given context: $startContext")
        }

        @JvmStatic
        fun checkProvidesReturn(value: Any?) {
            // Fails fast with a NullPointerException instead of letting null flow into whatever
            // consumes the provided value.
            if (value == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        @JvmStatic
        fun checkComponentReturn(value: Any?) {
            if (value == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable component method")
            }
        }

        @JvmStatic
        fun requireSet(value: Any?, cls: Class<*>) {
            // The message uses the class's canonical name, so the error names the type that was
            // left unset.
            if (value == null) {
                throw IllegalStateException("${cls.canonicalName} must be set")
            }
        }

        // Lowercase hex SHA-1 of the text, or "" when the text is empty.
        @JvmStatic
        fun sha1Hex(text: String?): String {
            // Null and empty input both return "" without hashing.
            if (StringChecks.hasLength(text)) {
                val hashable = StringChecks.hasLength("SHA-1")
                val digestBytes: ByteArray
                if (hashable && StringChecks.hasLength(text)) {
                    digestBytes = try {
                        val digest = MessageDigest.getInstance("SHA-1")
                        // The bytes come from the platform default charset, so the digest of
                        // non-ASCII text depends on that charset.
                        digest.update(text!!.toByteArray(Charset.defaultCharset()))
                        digest.digest()
                    } catch (e: NoSuchAlgorithmException) {
                        // An unavailable algorithm gives an empty digest, which the loop below
                        // turns into "".
                        ByteArray(0)
                    }
                } else {
                    digestBytes = ByteArray(0)
                }
                val builder = StringBuilder(digestBytes.size * 2)
                for (value in digestBytes) {
                    // Masking with 0xff makes each byte unsigned before formatting: byte -1
                    // becomes "ff", and a 20-byte digest becomes 40 hex characters.
                    builder.append(String.format(Locale.US, "%02x", value.toInt() and 0xff))
                }
                return builder.toString()
            }
            return ""
        }

        // Poly1305 tag of data under a 32-byte one-time key, using 26-bit limbs.
        @JvmStatic
        fun poly1305Mac(key: ByteArray, data: ByteArray): ByteArray {
            if (key.size != 32) {
                throw IllegalArgumentException("The key length in bytes must be 32.")
            }
            // The first 16 key bytes form r, split into five 26-bit limbs read at byte offsets 0,
            // 3, 6, 9 and 12 and shifted by 0, 2, 4, 6 and 8 bits; the masks also apply the
            // Poly1305 clamp to r.
            val r0: Long = readUInt32LE(key, 0) and 0x3ffffffL
            val r1: Long = readUInt32LE(key, 3) shr 2 and 0x3ffff03L
            val r2: Long = readUInt32LE(key, 6) shr 4 and 0x3ffc0ffL
            val r3: Long = readUInt32LE(key, 9) shr 6 and 0x3f03fffL
            val r4: Long = readUInt32LE(key, 12) shr 8 and 0xfffffL
            // Because 2^130 is congruent to 5 modulo 2^130 - 5, partial products that land above
            // bit 130 are folded back by multiplying with 5; precomputing r*5 lets that fold
            // happen inside the multiply.
            val s1: Long = r1 * 5L
            val s2: Long = r2 * 5L
            val s3: Long = r3 * 5L
            val s4: Long = r4 * 5L
            val block = ByteArray(17)
            var h1: Long = 0L
            var h2: Long = 0L
            var h3: Long = 0L
            var h4: Long = 0L
            var h0: Long = 0L

            var offset = 0
            // Empty data skips the loop, leaving the accumulator at zero, so the tag is just the
            // last 16 key bytes.
            while (offset < data.size) {
                var length = Math.min(16, data.size - offset)
                System.arraycopy(data, offset, block, 0, length)
                // The 0x01 byte after the message bytes is the padding bit; for a full 16-byte
                // block it lands in block[16], which feeds bit 128 through the shl 24 on the top
                // limb.
                block[length] = 1.toByte()
                // A short final block is zero-filled after its 0x01 byte so that bytes from the
                // previous block cannot leak in: a 5-byte tail has block[5] = 1 and bytes 6 to 16
                // set to 0.
                if (length != 16) {
                    length++
                    Arrays.fill(block, length, 17, 0.toByte())
                }

                // Adds the block to the accumulator limb by limb, then multiplies the sum by r
                // modulo 2^130 - 5, chaining each limb's carry into the next.
                val b0: Long = h0 + (readUInt32LE(block, 0) and 0x3ffffffL)
                val b1: Long = h1 + (readUInt32LE(block, 3) shr 2 and 0x3ffffffL)
                val b2: Long = h2 + (readUInt32LE(block, 6) shr 4 and 0x3ffffffL)
                val b3: Long = h3 + (readUInt32LE(block, 9) shr 6 and 0x3ffffffL)
                val b4: Long = h4 + (readUInt32LE(block, 12) shr 8 and 0x3ffffffL or (block[16].toInt() shl 24).toLong())
                val d0: Long = b4 * s1 + (b3 * s2 + (b2 * s3 + (b1 * s4 + b0 * r0)))
                val d1: Long = b4 * s2 + (b3 * s3 + (b2 * s4 + (b1 * r0 + b0 * r1))) + (d0 shr 26)
                val d2: Long = b4 * s3 + (b3 * s4 + (b2 * r0 + (b1 * r1 + b0 * r2))) + (d1 shr 26)
                val d3: Long = b4 * s4 + (b3 * r0 + (b2 * r1 + (b1 * r2 + b0 * r3))) + (d2 shr 26)
                val d4: Long = b4 * r0 + (b3 * r1 + (b2 * r2 + (b1 * r3 + b0 * r4))) + (d3 shr 26)
                h4 = d4 and 0x3ffffffL
                // The carry out of the top limb is worth 2^130, so it re-enters limb 0 multiplied
                // by 5, and the overflow of that sum goes into h1.
                val carry: Long = (d4 shr 26) * 5L + (d0 and 0x3ffffffL)
                offset += 16
                h2 = d2 and 0x3ffffffL
                h3 = d3 and 0x3ffffffL
                h0 = carry and 0x3ffffffL
                h1 = (d1 and 0x3ffffffL) + (carry shr 26)
            }

            // Fully propagates the carries so that every limb fits in 26 bits before the final
            // reduction.
            val c2: Long = h2 + (h1 shr 26)
            val g2: Long = c2 and 0x3ffffffL
            val c3: Long = h3 + (c2 shr 26)
            val g3: Long = c3 and 0x3ffffffL
            val c4: Long = h4 + (c3 shr 26)
            val g4: Long = c4 and 0x3ffffffL
            val c0: Long = (c4 shr 26) * 5L + h0
            val g0: Long = c0 and 0x3ffffffL
            val g1: Long = (h1 and 0x3ffffffL) + (c0 shr 26)
            // Computes h + 5 - 2^130, that is h - p; subtracting 67108864 (2^26) from the top limb
            // removes 2^130.
            val t0: Long = g0 + 5L
            val t1: Long = g1 + (t0 shr 26)
            val t2: Long = g2 + (t1 shr 26)
            val t3: Long = g3 + (t2 shr 26)
            val t4: Long = g4 + (t3 shr 26) - 67108864L
            // The mask is all ones when h - p went negative, so h is kept, and zero otherwise, so
            // h - p is used; the choice is made with bit masks rather than a branch.
            val mask: Long = t4 shr 63
            val inverse: Long = mask.inv()
            val f1: Long = g1 and mask or (t1 and 0x3ffffffL and inverse)
            val f2: Long = g2 and mask or (t2 and 0x3ffffffL and inverse)
            val f3: Long = g3 and mask or (t3 and 0x3ffffffL and inverse)
            // Repacks the 26-bit limbs into four 32-bit words and adds the last 16 key bytes with
            // carry; the final carry is dropped, which gives the sum modulo 2^128.
            val out0: Long = readUInt32LE(key, 16) + ((g0 and mask or (t0 and 0x3ffffffL and inverse) or (f1 shl 26)) and 0xffffffffL)
            val out1: Long = readUInt32LE(key, 20) + ((f1 shr 6 or (f2 shl 20)) and 0xffffffffL) + (out0 shr 32)
            val out2: Long = readUInt32LE(key, 24) + ((f2 shr 12 or (f3 shl 14)) and 0xffffffffL) + (out1 shr 32)
            val out3: Long = (readUInt32LE(key, 28) + ((f3 shr 18 or ((g4 and mask or (t4 and inverse)) shl 8)) and 0xffffffffL) + (out2 shr 32)) and 0xffffffffL
            val tag = ByteArray(16)
            writeUInt32LE(0, out0 and 0xffffffffL, tag)
            writeUInt32LE(4, out1 and 0xffffffffL, tag)
            writeUInt32LE(8, out2 and 0xffffffffL, tag)
            writeUInt32LE(12, out3, tag)
            return tag
        }

        @JvmStatic
        fun readUInt32LE(bytes: ByteArray, offset: Int): Long {
            // Assembles four bytes little-endian, so bytes 01 00 00 80 give 0x80000001. The caller
            // must ensure offset + 3 is inside the array.
            val low = bytes[offset].toInt() and 0xff or (bytes[offset + 1].toInt() and 0xff shl 8) or
                    (bytes[offset + 2].toInt() and 0xff shl 16)
            // The Int can go negative when the top bit is set; masking after toLong undoes the
            // sign extension, so 0x80000001 becomes 2147483649, not a negative number.
            return ((bytes[offset + 3].toInt() and 0xff shl 24) or low).toLong() and 0xffffffffL
        }

        @JvmStatic
        fun writeUInt32LE(offset: Int, value: Long, bytes: ByteArray) {
            for (index in 0..3) {
                // Writes the low byte first, so 0x01020304 is stored as 04 03 02 01 from offset
                // onward.
                bytes[offset + index] = (value shr index * 8 and 255L).toByte()
            }
        }

        @JvmStatic
        fun logToSentry(message: String) {
            Sentry.captureMessage(message)
        }

        @JvmStatic
        fun toSourceWrapper(delegate: Source): BufferedSource {
            // Wraps the source in okio's buffering layer, so the caller gets line and typed reads
            // on top of the raw source.
            return delegate.buffer()
        }

        @JvmStatic
        fun toSinkWrapper(delegate: Sink): BufferedSink {
            return delegate.buffer()
        }

        @JvmStatic
        fun wrapArray(array: Array<Any?>): Iterator<Any?> {
            return array.iterator()
        }

        @JvmStatic
        fun asBufferedSource(source: InputStream): Source {
            // Adapts the JDK stream to okio's Source; pass the result to toSourceWrapper to get a
            // buffered view.
            return source.source()
        }

        @JvmStatic
        fun asBufferedSink(sink: OutputStream): Sink {
            return sink.sink()
        }

        // First non-loopback IPv4 address outside of tun interfaces.
        @JvmStatic
        fun findLocalIpv4Address(): InetAddress? {
            try {
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Interfaces whose display name starts with "tun" are skipped, so the address
                    // of such a tunnel interface is not returned.
                    if (!networkInterface.getDisplayName().startsWith("tun")) {
                        for (inetAddress in Collections.list(networkInterface.getInetAddresses())) {
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                // Returns the first match in enumeration order, so which address
                                // wins on a multi-homed device depends on that order.
                                return inetAddress
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while enumerating is printed and ends the search with null, the same
                // result as finding no match.
                e.printStackTrace()
            }

            return null
        }

        @JvmStatic
        fun asCoroutineDispatcher(executor: Executor): CoroutineDispatcher {
            return executor.asCoroutineDispatcher()
        }

        @JvmStatic
        fun getPublicIpRanges(): ArrayList<Any> {
            val arrayList = ArrayList<Any>()
            try {
                arrayList.add(InetNetwork.parse("2000::/3"))
                arrayList.add(InetNetwork.parse("0.0.0.0/5"))
                arrayList.add(InetNetwork.parse("8.0.0.0/7"))
                arrayList.add(InetNetwork.parse("11.0.0.0/8"))
                arrayList.add(InetNetwork.parse("12.0.0.0/6"))
                arrayList.add(InetNetwork.parse("16.0.0.0/4"))
                arrayList.add(InetNetwork.parse("32.0.0.0/3"))
                arrayList.add(InetNetwork.parse("64.0.0.0/2"))
                arrayList.add(InetNetwork.parse("128.0.0.0/3"))
                arrayList.add(InetNetwork.parse("160.0.0.0/5"))
                arrayList.add(InetNetwork.parse("168.0.0.0/6"))
                arrayList.add(InetNetwork.parse("172.0.0.0/12"))
                arrayList.add(InetNetwork.parse("172.32.0.0/11"))
                arrayList.add(InetNetwork.parse("172.64.0.0/10"))
                arrayList.add(InetNetwork.parse("172.128.0.0/9"))
                arrayList.add(InetNetwork.parse("173.0.0.0/8"))
                arrayList.add(InetNetwork.parse("174.0.0.0/7"))
                arrayList.add(InetNetwork.parse("176.0.0.0/4"))
                arrayList.add(InetNetwork.parse("192.0.0.0/9"))
                arrayList.add(InetNetwork.parse("192.128.0.0/11"))
                arrayList.add(InetNetwork.parse("192.160.0.0/13"))
                arrayList.add(InetNetwork.parse("192.169.0.0/16"))
                arrayList.add(InetNetwork.parse("192.170.0.0/15"))
                arrayList.add(InetNetwork.parse("192.172.0.0/14"))
                arrayList.add(InetNetwork.parse("192.176.0.0/12"))
                arrayList.add(InetNetwork.parse("192.192.0.0/10"))
                arrayList.add(InetNetwork.parse("193.0.0.0/8"))
                arrayList.add(InetNetwork.parse("194.0.0.0/7"))
                arrayList.add(InetNetwork.parse("196.0.0.0/6"))
                arrayList.add(InetNetwork.parse("200.0.0.0/5"))
                arrayList.add(InetNetwork.parse("208.0.0.0/4"))
            } catch (e2: ParseException) {
                // A parse failure is only printed, so the list then holds just the ranges added
                // before the failing entry.
                e2.printStackTrace()
            }

            return arrayList
        }

        @JvmStatic
        fun toSubnetPrefix(ipAddress: String): String? {
            return if (Patterns.IP_ADDRESS.matcher(ipAddress).matches()) ipAddress.substring(0, ipAddress.lastIndexOf('.')) + ".0" else null
        }

        const val FLAG_A = 0
        const val FLAG_C = 0
        const val FLAG_D = 0
        const val FLAG_E = 0
        const val FLAG_F = 0
        const val FLAG_G = 0
        const val FLAG_H = 0
        const val FLAG_I = 0
        @JvmField
        var sharedInstance: AppHelpers? = null

        /**
         * Filled lazily by isColorLight and reused on each later call from the same thread.
         */
        private val xyzScratch = ThreadLocal<DoubleArray>()

        // kotlinx.coroutines' own DispatchedTask.resume: an exceptional state is resumed as a
        // failure, and an undispatched resume runs inside the continuation's thread context.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun resumeCoroutine(cancellableContinuation: CancellableContinuation<*>, continuation: Continuation<*>, undispatched: Boolean) {
            (cancellableContinuation as DispatchedTask<Any?>).resume(continuation as Continuation<Any?>, undispatched)
        }

        // Claims the reusable continuation held by a dispatched continuation, or creates a new one
        // (kotlinx.coroutines' getOrCreateCancellableContinuation).
        @JvmStatic
        fun <T> tryAcquireContinuation(continuation: Continuation<T>): CancellableContinuation<T> {
            return getOrCreateCancellableContinuation(continuation)
        }
    }

    override fun transcode(resource: Resource<GifDrawable>, options: Options): Resource<ByteArray> {
        // A read-only duplicate has its own position and limit, so reading it here leaves the
        // drawable's buffer cursor untouched.
        val byteBuffer = resource.get().buffer.asReadOnlyBuffer()
        // ByteBufferUtil returns the backing array as-is only when it starts at offset 0 and its
        // length matches exactly; otherwise the bytes are copied, leaving the position unchanged.
        val bArr: ByteArray = ByteBufferUtil.toBytes(byteBuffer)
        // Wraps the bytes in a Glide resource.
        return BytesResource(bArr)
    }
}
