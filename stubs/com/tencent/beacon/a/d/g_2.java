// Stand-in for Tencent Beacon's internal properties file (names as e_2 uses them): properties
// written into a memory-mapped region of a file, which grows when they no longer fit.
package com.tencent.beacon.a.d;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Properties;

public class g_2 {
    /** The lock for writes. */
    final Object a = new Object();
    /** The properties; their text is what gets written. */
    final Properties c = new Properties();
    /** The mapped region of the file. */
    MappedByteBuffer d;
    /** The region's size in bytes. */
    int e;

    private final RandomAccessFile f;

    public g_2(File file, int size) throws IOException {
        this.f = new RandomAccessFile(file, "rw");
        this.e = size;
        map(size);
    }

    /** The encoding of the written bytes: this stand-in keeps them as they are. */
    static byte[] a(byte[] data) {
        return data;
    }

    /** Grows the region: maps the file read-write again at the new size. */
    static void access$6000(g_2 owner, int size) throws IOException {
        owner.map(size);
    }

    private void map(int size) throws IOException {
        d = f.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, size);
    }
}
