/*
 * Runnable that, while locked on a.a, encodes a.c's string as ISO-8859-1, passes the bytes through
 * g_2.a and writes the result into a.d: length at offset 0, bytes from offset 10. It grows a.e
 * first if needed and reports failures under code 504.
 */
package com.tencent.beacon.a.d;

class e_2 implements Runnable {
    final g_2 a;

    e_2(g_2 owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        try {
            synchronized (this.a.a) {
                byte[] bytesData = g_2.a(this.a.c.toString().getBytes("ISO8859-1"));
                if (bytesData == null) {
                    return;
                }
                // Ten header bytes are added, so a 90-byte result needs a.e of at least 100.
                if (bytesData.length + 10 > this.a.e) {
                    this.a.e = bytesData.length + 10;
                    g_2.access$6000(this.a, this.a.e);
                }
                this.a.d.putInt(0, bytesData.length);
                this.a.d.position(10);
                this.a.d.put(bytesData);
                this.a.d.force();
            }
        } catch (Exception e) {
            com.tencent.beacon.a.b.g_2.e().a("504", "[properties] write to file error!", e);
        }
    }
}
