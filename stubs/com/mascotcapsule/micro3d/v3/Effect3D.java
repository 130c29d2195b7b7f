// A stand-in for the MascotCapsule micro3d v3 class Effect3D used by Renderer3D. Triangles are
// drawn plainly with MIDP Graphics, so the light, shading and texture given here are not used.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public Effect3D(Object light, int shading, boolean isToonShading, Texture texture) {
    }
}
