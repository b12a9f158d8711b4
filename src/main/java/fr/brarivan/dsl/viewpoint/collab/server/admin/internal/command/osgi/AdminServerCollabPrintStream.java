package fr.brarivan.dsl.viewpoint.collab.server.admin.internal.command.osgi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Used to manage an {@link ByteArrayOutputStream} for OSGi printer in a
 * {@link OSGiCommandResource}.
 */
public class AdminServerCollabPrintStream extends PrintStream {

    /**
     * Kept as its own reference so the buffered bytes can be read back. PrintStream exposes its
     * target only as a plain OutputStream.
     */
    private ByteArrayOutputStream baos;

    /**
     * The standard constructor.
     * 
     * @param byteArrayOutputStream
     *            the given {@link ByteArrayOutputStream}
     */
    public AdminServerCollabPrintStream(ByteArrayOutputStream byteArrayOutputStream) {
        super(byteArrayOutputStream);
        this.baos = byteArrayOutputStream;
    }

    /**
     * Creates a byte array from the contents of this {@link ByteArrayOutputStream}. The byte array
     * is a copy of the contents.
     *
     * @return the current contents of this output stream, as a byte array.
     */
    public byte[] toByteArray() {
        // Returns a copy, so anything printed afterwards does not change an array already
        // returned.
        return baos.toByteArray();
    }

    /**
     * Converts the contents into a string.
     * 
     * @return a {@link String} representing the contents of the {@link ByteArrayOutputStream}
     */
    public String asString() {
        // Decodes with the platform default charset, the same one PrintStream used to encode,
        // since neither is given a charset.
        return new String(toByteArray());
    }

}
