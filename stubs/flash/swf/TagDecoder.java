// Stand-in for the compiler library's SWF reader: reads the header (FWS or CWS) and hands each tag to a MovieDecoder.
package flash.swf;

import flash.swf.types.Rect;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.InflaterInputStream;

public class TagDecoder
{
    private final InputStream in;

    public TagDecoder(InputStream in)
    {
        this.in = in;
    }

    public void parse(MovieDecoder decoder) throws IOException
    {
        byte[] head = in.readNBytes(8);
        if (head.length < 8 || (head[0] != 'F' && head[0] != 'C') || head[1] != 'W' || head[2] != 'S')
            throw new IOException("not a SWF file");
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        boolean truncated = false;
        try
        {
            (head[0] == 'C' ? new InflaterInputStream(in) : in).transferTo(rest);
        }
        catch (EOFException e)
        {
            truncated = true;
        }
        ByteBuffer b = ByteBuffer.wrap(rest.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            int nbits = (b.get(0) & 0xff) >>> 3;
            byte[] bits = new byte[(5 + 4 * nbits + 7) / 8];
            b.get(bits);
            Rect size = new Rect();
            size.xMin = bits(bits, 5, nbits);
            size.xMax = bits(bits, 5 + nbits, nbits);
            size.yMin = bits(bits, 5 + 2 * nbits, nbits);
            size.yMax = bits(bits, 5 + 3 * nbits, nbits);
            decoder.header(head[3], head[0] == 'C', size, b.getShort() & 0xffff);
            b.getShort();
            for (int code = -1; code != 0; )
            {
                int header = b.getShort() & 0xffff;
                int length = header & 0x3f;
                if (length == 0x3f)
                    length = b.getInt();
                if (length < 0 || length > b.remaining())
                    throw new BufferUnderflowException();
                byte[] body = new byte[length];
                b.get(body);
                code = header >> 6;
                // Each tag reaches the decoder as its code and raw body in this stub, unlike the
                // library's reader, which first decodes each tag into its own tag class.
                decoder.tag(code, body);
            }
        }
        catch (BufferUnderflowException | IndexOutOfBoundsException e)
        {
            truncated = true;
        }
        if (truncated)
            throw new EOFException("truncated SWF file");
    }

    // Reads n bits from bit position pos as a signed number.
    private static int bits(byte[] data, int pos, int n)
    {
        int value = 0;
        for (int i = 0; i < n; i++, pos++)
            value = value << 1 | (data[pos >> 3] >> (7 - (pos & 7)) & 1);
        return n == 0 ? 0 : value << (32 - n) >> (32 - n);
    }
}
