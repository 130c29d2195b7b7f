// Projects, clips, and batches a model into the 3D renderer
public abstract class ModelRenderer {
	// Shared buffer holding projected vertices of the model being drawn
    private static ProjectedVertex[] vertexPool;
    // Vertices created where lines cross the near plane
    private static ProjectedVertex[] crossingPool;
    // Stores clipped line vertices before triangles are rebuilt and drawn
    private static ProjectedVertex[] clipPool = new ProjectedVertex[2048];

    /**
     * Static and shared by every model, so render must finish for one model before another starts.
     */
    private static final Matrix scratch = new Matrix();
    /**
     * Equals the projection scale of a vertex at depth exactly 65536.
     */
    private static final int unitScale = 1 << (18 + Viewport.projectionShift);

    public Matrix transform = new Matrix();
    /**
     * 0 turns off the scale test that clears mode bit 4.
     */
    public int scaleThreshold = 0;
    public boolean skipCulling;
    public int radius;
    public int radiusSquared;

    /**
     * Set by drawTriangle and read by render between the two halves of a split quad.
     */
    private boolean backFacing;

    static {
        // Fixed sizes: a model may have at most 512 vertices and 1024 lines; clipPool holds two
        // slots per line, 2048 in all.
        vertexPool = createVertexPool();
        crossingPool = createCrossingPool();
    }

    public void prepare() {}

    // Resets the transform and computes the bounding radius
    private final void init() {
        // Runs from the constructor, before subclass instance fields are set, so getPolygonData
        // must not rely on them; static tables work.
        transform.setIdentity();
        computeRadius();
    }

    public ModelRenderer() {
        init();
    }

    // Initializes a row of 512 vertices for transformation
    private static final ProjectedVertex[] createVertexPool() {
        ProjectedVertex[] pool = new ProjectedVertex[512];

        for (int i = 0; i < 512; i++) {
            pool[i] = new ProjectedVertex();
        }

        return pool;
    }

    // Initializes a row of 1024 vertices lying on the near plane
    private static final ProjectedVertex[] createCrossingPool() {
        ProjectedVertex[] pool = new ProjectedVertex[1024];

        for (int i = 0; i < 1024; i++) {
            pool[i] = new ProjectedVertex();
            pool[i].depth = 65536;
        }

        return pool;
    }

    // Computes the furthest distance of all the verticies and sets radius
    public void computeRadius() {
    	
        // Initialize variables
        int[] data = getPolygonData();
        
        // Stop here if there are no verticies to render
        if (data == null) {
            // radius and radiusSquared then stay 0.
            return;
        }
        
        // Initialize more variables
        int vertexCount = data.length >> 2;
        int max = 0;

        for (int n = 0, i = 0; n < vertexCount; n++, i += 4) {
        	// Only vertices that are not copies of another one count
            if (0 == data[i + 3] >> 16) {
            	// Shifting by 12 keeps the squares small, so radiusSquared is in units of 2^24:
            	// 524288 >> 12 = 128, squared 16384.
            	int x = data[i + 0] >> 12;
            	int y = data[i + 1] >> 12;
            	int z = data[i + 2] >> 12;
            	int distanceSquared = x * x + y * y + z * z;
            	// On the off chance this vertex is farther than anything
                // passed before, use it as the new max
                if (distanceSquared > max) {
                    max = distanceSquared;
                }
            }
        }

        // Fix precision and set the updated values
        radiusSquared = max;
        // << 12 returns radius to the units of the vertex data.
        radius = FixedMath.sqrt(max) << 12;
    }

    /**
     * Returns true when at least one triangle was queued. Each call overwrites the shared pools.
     */
    public final boolean render(Matrix m, Renderer3D renderer) {
        int shift = Viewport.projectionShift;

        // Build the combined matrix (model transform * camera)
        // This moves vertices from world space to camera space
        transform.multiply(scratch, m);

        // Quick rejection tests (skip if model had skipCulling = true)
        if (!this.skipCulling) {
            // Skip models beyond the far limit
            if (scratch.translateZ > Viewport.maxDepth) {
                return false;
            }

            // Skip models lying entirely behind the near plane
            int nearGap = 65536 - scratch.translateZ >> 8;

            // The subtraction runs before >> 8, so nearGap is positive only when the centre
            // lies short of depth 65536. Both sides are squares in units of 2^24: (d >> 8)^2 >> 8
            // matches (x >> 12)^2 from computeRadius.
            if (nearGap > 0 && nearGap * nearGap >> 8 > this.radiusSquared) {
                return false;
            }

            // Cull models that are way off to the left/right/top/bottom
            int spanX = scratch.translateZ * Viewport.right >> shift;
            int spanY = scratch.translateZ * Viewport.bottom >> shift;

            // The visible half extent grows linearly with depth, and a bounding sphere wholly
            // beyond any side is dropped.
            if (scratch.translateX - this.radius > spanX || scratch.translateX + this.radius < -spanX
                    || scratch.translateY - this.radius > spanY || scratch.translateY + this.radius < -spanY) {
                return false;
            }
        }

        // Prepare for rendering and get model data
        this.prepare();

        // Past culling all three arrays must be non-null; prepare runs only for models that
        // survive culling.
        int[] points = this.getPolygonData();  // Vertex positions (x, y, z, color)
        Face[] faceList = this.getFaces();     // Triangle definitions
        int[] lines = this.getVertexIndices(); // Line definitions (pairs of vertex indices)

        // numPoints may not exceed 512, and numLines may not exceed 1024.
        int numPoints = points.length >> 2;    // Each vertex is 4 ints: x, y, z, color
        int numFaces = faceList.length;
        int numLines = lines.length >> 1;      // Each line is 2 ints: start, end

        // Project all vertices from 3D camera space to 2D screen space
        // Also check if any vertices are behind the camera (needed for clipping)
        boolean anyBehind = false;
        boolean allOutside = true;

        // Vertices found beyond each of the four screen edges
        int outsideTop = 0;
        int outsideBottom = 0;
        int outsideLeft = 0;
        int outsideRight = 0;

        for (int p = 0, base = 0; p < numPoints; p++, base += 4) {
            ProjectedVertex v = vertexPool[p];
            int info = points[base + 3];
            // The high 16 bits hold a 1-based vertex index, with 0 meaning an own position; the
            // low 16 bits hold the colour.
            int source = info >> 16;

            // If bit 16+ not zero, this vertex is a copy of another one
            if (0 != source) {
                // source - 1 must be below p, since only earlier entries hold this frame's values.
                ProjectedVertex src = vertexPool[source - 1];
                v.screenX = src.screenX;
                v.screenY = src.screenY;
                v.scale = src.scale;
                v.cameraX = src.cameraX;
                v.cameraY = src.cameraY;
                v.depth = src.depth;
                v.clipped = src.clipped;
                v.color = info & 0xFFFF;  // Keep own color
            } else {
                int x = points[base] >> 8;
                int y = points[base + 1] >> 8;
                int z = points[base + 2] >> 8;

                // Camera space position (after rotation + translation)
                int camX = scratch.translateX + x * scratch.m00 + y * scratch.m01 + z * scratch.m02;
                int camY = scratch.translateY + x * scratch.m10 + y * scratch.m11 + z * scratch.m12;

                // Depth (distance from camera) - used for perspective and clipping
                int camZ = scratch.translateZ + x * scratch.m20 + y * scratch.m21 + z * scratch.m22;

                v.depth = camZ;

                int divisor;
                // Check if vertex is behind or too close to camera
                if (camZ < 65536) {
                    // Depth 65536 is the near plane. Closer vertices are projected as if they lay
                    // on it, so there is no division by zero or a negative depth, and they switch
                    // render to the clipping path.
                    divisor = 65536;
                    anyBehind = true;
                } else {
                    divisor = camZ;
                }

                // Perspective projection: screen = x * scale / depth
                int scale = 1073741824 / (divisor >> 8) << (shift - 4);
                // scale is 2^30 / (divisor >> 8), shifted left by shift - 4. At divisor 65536
                // that is 2^(18 + shift), equal to unitScale, and the product below then gives
                // camX << shift.
                int factor = scale >> 10;
                int projectedX = (camX >> 8) * factor;
                v.screenX = projectedX;
                int projectedY = (camY >> 8) * factor;
                v.screenY = projectedY;
                v.scale = scale;
                v.cameraX = camX;
                v.cameraY = camY;
                v.color = info & 0xFFFF;

                // Count vertices outside the screen until one is found inside
                if (allOutside) {
                    // Once one vertex lands inside, counting stops and the counters no longer
                    // matter.
                    allOutside = false;

                    // All bounds are shifted left 16 to match the projected coordinates.
                    if (projectedX > Viewport.right << 16) {
                        outsideRight++;
                        allOutside = true;
                    } else if (projectedX < Viewport.left << 16) {
                        outsideLeft++;
                        allOutside = true;
                    }

                    if (projectedY > Viewport.bottom << 16) {
                        outsideBottom++;
                        allOutside = true;
                    } else if (projectedY < Viewport.top << 16) {
                        outsideTop++;
                        allOutside = true;
                    }
                }
            }
        }

        // Rejects the model only when every vertex lies beyond the same edge.
        if (allOutside && (outsideTop == numPoints || outsideBottom == numPoints || outsideLeft == numPoints
                || outsideRight == numPoints)) {
            return false;
        }

        boolean drawn = false;

        if (anyBehind) {
            // Clipping mode (for meshes with vertices behind camera)

            // First, clip all lines that cross the camera plane (depth < 1.0)
            for (int line = 0; line < numLines; line++) {
                // Each line owns clipPool slots 2 * line and 2 * line + 1, so slot ^ 1 is the
                // other end of the same line.
                int slot = line << 1;
                // Each line has its own lit vertex, so the crossing points of different lines
                // never overwrite each other.
                ProjectedVertex clipVertex = crossingPool[line];
                ProjectedVertex start = vertexPool[lines[slot]];
                ProjectedVertex end = vertexPool[lines[slot + 1]];
                ProjectedVertex behind = null;
                ProjectedVertex front = null;
                int mask = 0;

                // Check which endpoints are behind camera
                if (start.depth < 65536) {
                    mask |= 1;
                }

                if (end.depth < 65536) {
                    mask |= 2;
                }

                boolean startBehind = false;

                switch (mask) {
                    case 0:           // Neither or both endpoints behind - no clipping needed
                    case 3:
                        // clipped becomes 0 when both ends are in front and 1 when both are
                        // behind.
                        start.clipped = end.clipped = mask & 1;
                        clipPool[slot] = start;
                        clipPool[1 + slot] = end;
                        break;

                    case 1:           // Start behind camera
                        behind = start;
                        front = end;
                        startBehind = true;
                        // fall through
                    case 2: {
                        if (!startBehind) {
                            behind = end;
                            front = start;
                        }

                        // Calculate where line crosses the depth=1.0 plane
                        int depthSpan = front.depth - behind.depth >> 4;
                        // t is the crossing point in 256ths. A front depth of 196608 and a behind
                        // depth of -65536 give 2097152 / 16384, so t = 128, halfway.
                        int toPlane = front.depth - 65536 << 4;
                        // depthSpan is 0 when the depths differ by less than 16.
                        int t = depthSpan == 0 ? 0 : toPlane / depthSpan;

                        // Interpolate screen position at the clip plane
                        int clipX = ((behind.cameraX - front.cameraX >> 8) * t + front.cameraX) << shift;
                        int clipY = ((behind.cameraY - front.cameraY >> 8) * t + front.cameraY) << shift;

                        // Interpolate color
                        int behindHigh = behind.color & 0xff00;
                        int behindLow = (behind.color & 0xff) << 8;
                        int frontHigh = front.color & 0xff00;
                        int frontLow = (front.color & 0xff) << 8;
                        int clipColor = ((((behindLow - frontLow) * t >> 8) + frontLow) >> 8 & 0xff)
                                | ((((behindHigh - frontHigh) * t >> 8) + frontHigh) & 0xff00);

                        // clipped = 0 is written on the shared vertexPool entry of the front end.
                        if (mask == 1) {
                            // Start behind camera, so replace start vertex
                            end.clipped = 0;
                            clipPool[slot] = clipVertex;
                            clipPool[1 + slot] = end;
                        } else {
                            // End behind camera, so replace end vertex
                            start.clipped = 0;
                            clipPool[slot] = start;
                            clipPool[1 + slot] = clipVertex;
                        }

                        clipVertex.screenX = clipX;
                        clipVertex.screenY = clipY;
                        clipVertex.color = clipColor;
                        // The same scale a projected vertex has at depth 65536.
                        clipVertex.scale = unitScale;
                        clipVertex.clipped = 1;
                        break;
                    }

                    default:
                        break;
                }
            }

            // Now render faces using the clipped vertices
            for (int f = 0; f < numFaces; f++) {
                Face face = faceList[f];
                boolean doubleSided = (face.flags & 1) != 0;
                // Face indexes are clipPool slots; index ^ 1 picks the other end of the same line.
                ProjectedVertex v0 = clipPool[face.indexA];
                ProjectedVertex v1 = clipPool[face.indexA ^ 1];
                ProjectedVertex v2 = clipPool[face.indexC];
                ProjectedVertex v3 = clipPool[face.indexC ^ 1];
                ProjectedVertex v4 = clipPool[face.indexB];
                ProjectedVertex v5 = clipPool[face.indexB ^ 1];

                // Counts replaced corners: 0 draws the face as it is, 1 draws a quad split into
                // two triangles, 2 draws one triangle, and 3 draws nothing.
                switch (v0.clipped + v2.clipped + v4.clipped) {
                    case 0:
                        drawn |= this.drawTriangle(renderer, face, doubleSided, v0, v2, v4);
                        break;

                    case 1:
                        if (v2.clipped == 1) {
                            v3 = v2;
                        }

                        if (v5.clipped == 1) {
                            v4 = v5;
                        }

                        drawn |= this.drawTriangle(renderer, face, doubleSided, v0, v1, v3);
                        // The second half is skipped when the first was culled as back-facing.
                        if (!this.backFacing) {
                            drawn |= this.drawTriangle(renderer, face, doubleSided, v0, v3, v4);
                        }
                        break;

                    case 2:
                        if (v0.clipped == 0) {
                            drawn |= this.drawTriangle(renderer, face, doubleSided, v0, v1, v4);
                        } else if (v2.clipped == 0) {
                            drawn |= this.drawTriangle(renderer, face, doubleSided, v2, v3, v0);
                        } else {
                            drawn |= this.drawTriangle(renderer, face, doubleSided, v4, v5, v2);
                        }
                        break;

                    default:
                        break;
                }
            }
        } else {
            // No vertex behind the camera, faces are drawn directly
            for (int f = 0; f < numFaces; f++) {
                Face face = faceList[f];
                // lines maps the same slot numbers that the clipping path reads from clipPool.
                ProjectedVertex v0 = vertexPool[lines[face.indexA]];
                ProjectedVertex v1 = vertexPool[lines[face.indexC]];
                ProjectedVertex v2 = vertexPool[lines[face.indexB]];
                int x0 = v0.screenX;
                int y0 = v0.screenY;
                int x1 = v1.screenX;
                int y1 = v1.screenY;
                int x2 = v2.screenX;
                // The winding test below shifts differences by 12 so the cross product fits in
                // int; zero or more counts as front-facing.
                int y2 = v2.screenY;

                // Double sided faces skip the winding test
                if ((face.flags & 1) != 0 || (x1 - x0 >> 12) * (y2 - y1 >> 12) - (y1 - y0 >> 12) * (x2 - x1 >> 12) >= 0) {
                    int right = Viewport.right << 16;
                    int left = Viewport.left << 16;

                    // Queued unless it lies entirely beyond one of the screen edges, as in drawTriangle.
                    if (!(x0 > right && x1 > right && x2 > right || x0 < left && x1 < left && x2 < left
                            || y0 > Viewport.bottom << 16 && y1 > Viewport.bottom << 16 && y2 > Viewport.bottom << 16
                            || y0 < Viewport.top << 16 && y1 < Viewport.top << 16 && y2 < Viewport.top << 16)) {
                        // Bits 1 to 3 of flags: mode 2 queues 1, mode 6 queues 65, and otherwise
                        // flag 16 gives 16, else 0.
                        int mode = face.flags & 14;
                        int threshold = this.scaleThreshold;
                        // Clearing bit 4 when all three scales fall below the threshold turns mode
                        // 6 into 2, which queues 1 instead of 65.
                        if (threshold != 0 && v0.scale < threshold && v1.scale < threshold && v2.scale < threshold) {
                            mode &= ~4;
                        }

                        renderer.queuePrimitive(v0, v1, v2, mode == 2 ? 1 : (mode == 6 ? 65 : (0 != (face.flags & 16) ? 16 : 0)),
                                face.material);
                        drawn = true;
                    }
                }
            }
        }

        return drawn;
    }

    /**
     * Culls and queues one triangle, returning true only when it is queued.
     */
    private final boolean drawTriangle(Renderer3D renderer, Face face, boolean doubleSided, ProjectedVertex v0, ProjectedVertex v1, ProjectedVertex v2) {
        int x0 = v0.screenX;
        int y0 = v0.screenY;
        int x1 = v1.screenX;
        int y1 = v1.screenY;
        int x2 = v2.screenX;
        int y2 = v2.screenY;
        // Reset on every call, so render sees only this triangle's result.
        this.backFacing = false;

        // Back facing triangle, unless the face is drawn from both sides
        if (!doubleSided && (x1 - x0 >> 12) * (y2 - y1 >> 12) - (y1 - y0 >> 12) * (x2 - x1 >> 12) < 0) {
            this.backFacing = true;
            return false;
        }

        int right = Viewport.right << 16;
        int left = Viewport.left << 16;

        // Entirely beyond one of the screen edges
        if (x0 > right && x1 > right && x2 > right || x0 < left && x1 < left && x2 < left
                || y0 > Viewport.bottom << 16 && y1 > Viewport.bottom << 16 && y2 > Viewport.bottom << 16
                || y0 < Viewport.top << 16 && y1 < Viewport.top << 16 && y2 < Viewport.top << 16) {
            return false;
        }

        // 268435456 is 4096 << 16 and -268369920 is -4095 << 16; a triangle with any corner
        // outside this range is not queued.
        int upper = 268435456;
        int lower = -268369920;
        if (x0 <= upper && x1 <= upper && x2 <= upper && y0 <= upper && y1 <= upper && y2 <= upper && x0 >= lower
                && x1 >= lower && x2 >= lower && y0 >= lower && y1 >= lower && y2 >= lower) {
            int mode = face.flags & 14;
            int threshold = this.scaleThreshold;
            if (threshold != 0 && v0.scale < threshold && v1.scale < threshold && v2.scale < threshold) {
                mode &= ~4;
            }

            renderer.queuePrimitive(v0, v1, v2, mode == 2 ? 1 : (mode == 6 ? 65 : (0 != (face.flags & 16) ? 16 : 0)), face.material);
            return true;
        }

        return false;
    }

    /**
     * Four ints per vertex; the fourth holds a copy index in its high 16 bits and the colour in
     * its low 16.
     */
    public abstract int[] getPolygonData();
    /**
     * Pairs of vertex indices, one pair per line.
     */
    public abstract int[] getVertexIndices();
    public abstract Face[] getFaces();
}
