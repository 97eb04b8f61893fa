/*
 * Delegates each read and write to the handler the resolver picks from the last pending tag, or
 * from null when no tag is pending; if it picks none, the bytes pass through raw.
 */
package rikka.appops

import java.io.IOException

class ChainDispatcher(val resolver: (Any?) -> ChainHandler<Any?>?) : ChainHandler<Any?> {
    override fun write(writer: MessageWriter, value: Any?) {
        val next = if (writer.pendingTags.isEmpty()) null else writer.pendingTags.last()
        val handler = resolver(next)
        // With no handler, the value must be a ByteString or the cast throws.
        if (handler != null)
            handler.write(writer, value)
        else
            writer.currentBuffer().write(value as ByteString)
    }

    /**
     * Always true, since the handler is chosen on each call.
     */
    override fun accepts(token: Token) = true

    @Throws(IOException::class)
    override fun read(reader: ReadContext): Any? {
        val next = if (reader.pendingTags.isEmpty()) null else reader.pendingTags.last()
        val handler = resolver(next)
        return if (handler != null)
            handler.read(reader)
        else
            reader.source.readByteString(reader.nextLength())
    }
}
