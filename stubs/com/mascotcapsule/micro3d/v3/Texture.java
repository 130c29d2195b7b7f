// A stand-in for the MascotCapsule micro3d v3 class Texture used by TextureLoader. It only checks
// that the resource exists; Graphics3D draws textured triangles in one plain grey with MIDP
// Graphics.
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
    public Texture(String name, boolean forModel) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        in.close();
    }
}
