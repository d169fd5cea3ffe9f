// Stand-in for the compiler library's SWF writer: collects encoded tags and writes them behind the movie's header.
package flash.swf;

import flash.swf.types.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

public class TagEncoder
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Movie movie;

    public void u16(int value)
    {
        bytes.write(value);
        bytes.write(value >> 8);
    }

    public void u32(int value)
    {
        u16(value);
        u16(value >>> 16);
    }

    public void string(String value)
    {
        write(value.getBytes(StandardCharsets.UTF_8));
        bytes.write(0);
    }

    public void write(byte[] data)
    {
        bytes.writeBytes(data);
    }

    public void tag(Tag tag)
    {
        byte[] body = tag.body();
        if (body.length < 0x3f)
            u16(tag.code << 6 | body.length);
        else
        {
            u16(tag.code << 6 | 0x3f);
            u32(body.length);
        }
        write(body);
    }

    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }

    public void writeTo(OutputStream out) throws IOException
    {
        Rect r = movie.size;
        int[] values = {r.xMin, r.xMax, r.yMin, r.yMax};
        int n = 1;
        for (int v : values)
            n = Math.max(n, 33 - Integer.numberOfLeadingZeros(v < 0 ? ~v : v));
        byte[] rect = new byte[(5 + 4 * n + 7) / 8];
        int pos = bits(rect, 0, n, 5);
        for (int v : values)
            pos = bits(rect, pos, v, n);

        TagEncoder body = new TagEncoder();
        body.write(rect);
        body.u16(movie.frameRate);
        body.u16(movie.frames.size());
        body.write(toByteArray());
        TagEncoder head = new TagEncoder();
        head.write(new byte[] {(byte) (movie.compressed ? 'C' : 'F'), 'W', 'S', (byte) movie.version});
        head.u32(8 + body.bytes.size());
        head.bytes.writeTo(out);
        if (movie.compressed)
        {
            DeflaterOutputStream zip = new DeflaterOutputStream(out);
            body.bytes.writeTo(zip);
            zip.finish();
        }
        else
            body.bytes.writeTo(out);
    }

    // Writes the low n bits of value at bit position pos; returns the next position.
    private static int bits(byte[] data, int pos, int value, int n)
    {
        for (int i = n - 1; i >= 0; i--, pos++)
            if ((value >> i & 1) != 0)
                data[pos >> 3] |= 0x80 >>> (pos & 7);
        return pos;
    }
}
