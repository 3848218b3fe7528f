/*
 * Draws one BoardPage with OpenGL ES 1.x: first its canvas snapshot as a textured rectangle fitted
 * to the viewport, then each graphic as a thick polyline. Projection supplies the fitted
 * rectangle, the board-to-view transform and each line's color. Segments become quads of triangles
 * with filler triangles at the joints, and a polyline whose points all coincide becomes a filled
 * dot. Vertex data go into direct native-order buffers because the GL10 pointer calls read them
 * from native memory.
 */
package com.sydetro.app.presentation.base.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.sydetro.app.model.page.Graphic;
import com.sydetro.app.model.page.LineGraphic;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.model.page.Snapshot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

class MapRenderer {
    /**
     * May be null, in which case draw does nothing.
     */
    private BoardPage map;



    public MapRenderer(BoardPage map){
        this.map = map;
    }

    public void draw(final GL10 gl, final Projection projection){
        if(map != null) {
            drawTile(gl, projection, this.map.getCanvas());
            for (Graphic graphic : this.map.getGraphics()) {
                drawItem(gl, projection, graphic);
            }
        }
    }

    /**
     * The canvas is drawn inside the snapshot's bitmap callback, so it appears only once a bitmap
     * is supplied.
     */
    private void drawTile(final GL10 gl, final Projection projection, final Snapshot snapshot){
        snapshot.whenReady(new Snapshot.BitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                TextureBitmap tb = new TextureBitmap(bitmap);
                Bitmap b = tb.getBitmap();
                int textureWidth = tb.getWidth();
                int textureHeight = tb.getHeight();
                int textureSize = tb.getSize();
                // Share of the square texture the image fills: a 600x400 bitmap goes into a 1024
                // texture, so x = 600/1024 ≈ 0.59 and y = 400/1024 ≈ 0.39.
                float x = (float)textureWidth / textureSize;
                float y = (float)textureHeight / textureSize;

                gl.glPushMatrix();
                gl.glMatrixMode(GL10.GL_MODELVIEW);
                gl.glLoadIdentity();
                ByteBuffer vbb = ByteBuffer.allocateDirect(4*2*4);
                vbb.order(ByteOrder.nativeOrder());
                FloatBuffer vertices = vbb.asFloatBuffer();
                FloatRect bounds = projection.computeBounds(textureWidth, textureHeight);

                vertices.put(new float[] {
                        bounds.left, bounds.bottom,
                        bounds.right, bounds.bottom,
                        bounds.left, bounds.top,
                        bounds.right, bounds.top
                });
                vertices.position(0);

                // Bottom corners take row y and top corners row 0, so the bitmap's first row lands
                // at the top and the empty rest of the texture is never sampled.
                float[] texCoords = new float[] {
                        0, y,
                        x, y,
                        0, 0,
                        x, 0
                };

                ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
                tbb.order(ByteOrder.nativeOrder());
                FloatBuffer textureCoords = tbb.asFloatBuffer();
                textureCoords.put(texCoords);
                textureCoords.position(0);


                short indices[] = new short[] {
                        0, 1, 2,
                        1, 2, 3,
                };
                ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length*2);
                ibb.order(ByteOrder.nativeOrder());
                ShortBuffer drawListBuffer = ibb.asShortBuffer();
                drawListBuffer.put(indices);
                drawListBuffer.position(0);

                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glColor4f(1f, 1f, 1f ,0f);

                // The texture is created and deleted within this call, so none is kept between
                // frames.
                int[] textures = new int[1];

                gl.glGenTextures(1, textures, 0);
                int textureId = textures[0];
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);

                // The minification filter must be set: its default expects mipmaps, and with only
                // level 0 uploaded the texture would be incomplete.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
                gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indices.length, GL10.GL_UNSIGNED_SHORT, drawListBuffer);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

                gl.glDeleteTextures(1, textures, 0);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glPopMatrix();
            }
        });
    }

    /**
     * Every graphic is handled as a LineGraphic.
     */
    private void drawItem(GL10 gl, Projection projection, Graphic item){
        LineGraphic lineItem = (LineGraphic)item;
        if(lineItem != null){
            drawPolyline(gl, projection, lineItem);
        }
    }

    /**
     * Empty point lists draw nothing; the push and pop keep the transform set by Projection.apply
     * from reaching later draws.
     */
    private void drawPolyline(final GL10 gl, final Projection projection, LineGraphic lineItem){
        List<BoardPoint> points = lineItem.getPoints();
        if(points.size() == 0)
            return;

        gl.glPushMatrix();
        projection.apply(gl);
        projection.applyColor(gl, lineItem);
        // With no two differing points there is no segment direction, so a dot the width of the
        // line is drawn instead.
        if(hasDistinctPoints(points))
            drawLines(gl, projection, points);
        else
            drawPoint(gl, projection, points.get(0));
        gl.glPopMatrix();
    }

    /**
     * Fan of 34 vertices, 68 floats: the centre plus 33 rim points at steps of pi/16, the last
     * repeating the first to close the circle.
     */
    private void drawPoint(GL10 gl, Projection projection, BoardPoint point){
        float radius = projection.lineWidth / 2;
        gl.glPushMatrix();
        gl.glTranslatef(point.getX(), point.getY(), 0f);
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 68);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = vbb.asFloatBuffer();

        vertices.put(0f);
        vertices.put(0f);

        for(int i = 0; i <= 32; i++){
            float x = (float)(radius * Math.cos(i * Math.PI / 16));
            float y = (float)(radius * Math.sin(i * Math.PI / 16));

            vertices.put(x);
            vertices.put(y);
        }
        vertices.position(0);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 34);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glPopMatrix();
    }

    /**
     * Each segment adds two body triangles, and each one after the first also adds two joint
     * triangles, so n points give 6 + 12(n - 2) = 12(n - 1) - 6 vertices when no neighbours
     * coincide; 3 points give 18 vertices, 36 floats. Consecutive duplicate points are skipped and
     * add no vertices.
     */
    private void drawLines(GL10 gl, Projection projection, List<BoardPoint> points){
        int vertexCountPerLine = 6 * 2;
        int count = (points.size() - 1) * vertexCountPerLine - 6;

        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 2 * count);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = vbb.asFloatBuffer();
        Vertex s0 = null;
        Quad q0 = null;
        for(BoardPoint point : points){
            if (s0 == null){
                s0 = new Vertex(point);
                continue;
            }
            Vertex s1 = new Vertex(point);
            if(s1.x == s0.x && s1.y == s0.y)
                continue;

            Quad q1 = buildQuad(projection, s0, s1);
            // Joint triangles fill the wedge between the previous quad's end edge and this quad's
            // start edge, so bends show no gap.
            if(q0 != null) {
                vertices.put(q0.endMinus.x);
                vertices.put(q0.endMinus.y);
                vertices.put(q0.endPlus.x);
                vertices.put(q0.endPlus.y);
                vertices.put(q1.startPlus.x);
                vertices.put(q1.startPlus.y);

                vertices.put(q0.endMinus.x);
                vertices.put(q0.endMinus.y);
                vertices.put(q0.endPlus.x);
                vertices.put(q0.endPlus.y);
                vertices.put(q1.startMinus.x);
                vertices.put(q1.startMinus.y);
            }

            // Body of the segment: triangles startPlus, startMinus, endMinus and startPlus,
            // endMinus, endPlus cover the quad.
            vertices.put(q1.startPlus.x);
            vertices.put(q1.startPlus.y);
            vertices.put(q1.startMinus.x);
            vertices.put(q1.startMinus.y);
            vertices.put(q1.endMinus.x);
            vertices.put(q1.endMinus.y);

            vertices.put(q1.startPlus.x);
            vertices.put(q1.startPlus.y);
            vertices.put(q1.endMinus.x);
            vertices.put(q1.endMinus.y);
            vertices.put(q1.endPlus.x);
            vertices.put(q1.endPlus.y);


            q0 = q1;
            s0 = s1;
        }
        vertices.position(0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

    }

    /**
     * Moves both ends by half the line width at a right angle to the segment. For (0,0) to (1,0):
     * r = 0, dy = 0, dx = 0.004, giving startPlus (0,-0.004), startMinus (0,0.004), endMinus
     * (1,0.004) and endPlus (1,-0.004).
     */
    Quad buildQuad(Projection projection, Vertex s0, Vertex s1) {
        float halfWidth = projection.lineWidth / 2;

        Quad quad = new Quad();
        float x = s1.x - s0.x;
        float y = s1.y - s0.y;
        double r = Math.atan2(y, x);
        float dy = (float)(halfWidth * Math.sin(r));
        float dx = (float)(halfWidth * Math.cos(r));

        quad.startPlus.x = s0.x + dy;
        quad.startPlus.y = s0.y - dx;

        quad.startMinus.x = s0.x - dy;
        quad.startMinus.y = s0.y + dx;

        quad.endMinus.x = s1.x - dy;
        quad.endMinus.y = s1.y + dx;

        quad.endPlus.x = s1.x + dy;
        quad.endPlus.y = s1.y - dx;

        return quad;
    }

    /**
     * Compares each point with the first one only; fewer than two points give false.
     */
    private boolean hasDistinctPoints(List<BoardPoint> points) {
        if(points.size() > 1){
            BoardPoint prevPoint = null;
            for(BoardPoint point : points){
                if(prevPoint == null) {
                    prevPoint = point;
                    continue;
                }
                if(prevPoint.getX() != point.getX() || prevPoint.getY() != point.getY())
                    return true;
            }
        }
        return false;
    }

    private static class Vertex {
        float x;
        float y;

        public Vertex(BoardPoint point) {
            this.x = point.getX();
            this.y = point.getY();
        }

        public Vertex() {
            this.x = 0;
            this.y = 0;
        }
    }

    /**
     * Corners of one thickened segment; Plus and Minus are the two sides of the centre line.
     */
    private static class Quad {
        Vertex startPlus;
        Vertex startMinus;
        Vertex endMinus;
        Vertex endPlus;

        public Quad() {
            this.startPlus = new Vertex();
            this.startMinus = new Vertex();
            this.endMinus = new Vertex();
            this.endPlus = new Vertex();
        }
    }
}
