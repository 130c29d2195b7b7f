// A stand-in for the MascotCapsule micro3d v3 class FigureLayout used by Renderer3D. Only the
// centre matters here: Graphics3D adds it to every triangle it draws plainly with MIDP Graphics.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    int centerX;
    int centerY;

    public FigureLayout() {
    }

    public void setPerspective(int near, int far, int width, int height) {
    }

    public void setParallelSize(int width, int height) {
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public void setScale(int scaleX, int scaleY) {
    }
}
