// Stand-in for zbar's Image: a camera frame to scan. Only "Y800" frames (the luminance plane
// first, as the camera's NV21 preview gives) are read.
package net.sourceforge.zbar;

public final class Image {
    final int width;
    final int height;
    byte[] data;

    /**
     * format is ignored; zbar's Image keeps it and converts other formats for scanning.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
