/*
 * Builds one linked GL program from a vertex and a fragment source, taken either from a single
 * asset split at a [FRAGMENT] marker or from two strings, and looks up its attribute and uniform
 * locations. Vertex data goes into a VertexBuffer and indices into an IndexBuffer, each either
 * kept in direct client memory (LOCAL) or uploaded to a GL buffer object (GPU). The expected order
 * is use(), then bind() on the vertex buffer to record attribute pointers, then a draw overload,
 * which enables every attribute made by registerAttribute, issues the draw call and disables them
 * again.
 */
package welritor.dev.EngineCore;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_STATIC_DRAW;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT;
import static android.opengl.GLES20.GL_VERTEX_SHADER;

public class Shader {
    /**
     * Byte sizes of a float and a short, used to turn element counts into byte lengths and
     * offsets; e.g. 6 floats take 24 bytes.
     */
    private final static int FLOAT_SIZE = 4;
    private final static int SHORT_SIZE = 2;

    private int vertexShaderHandle;
    private int fragmentShaderHandle;

    /**
     * Linked program handle, set by init and visible to subclasses.
     */
    protected int shaderHandle;

    /**
     * Attributes enabled before and disabled after every draw overload; only registerAttribute
     * adds to this list.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    public Shader(String fileName) {
        final String vertexShaderCode, fragmentShaderCode;
        final String shaderSource = TextFile.readAssetFileAsString(fileName);
        // Pattern.quote is needed because split takes a regex, and unquoted brackets would form a
        // character class matching single letters. Exactly one marker must appear: none gives one
        // part, and because split drops trailing empty strings, a marker at the very end of the
        // file also gives one part and throws.
        final String[] split_vs_fr = shaderSource.split(Pattern.quote("[FRAGMENT]"));
        if (split_vs_fr.length != 2)
            throw new RuntimeException("split_vs_fr.length != 2, '" + shaderSource + "'");

        vertexShaderCode = split_vs_fr[0];
        fragmentShaderCode = split_vs_fr[1];

        init(vertexShaderCode, fragmentShaderCode);
    }

    public Shader(String vertexShaderCode, String fragmentShaderCode) {
        init(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Creates and compiles each stage, attaches both to a new program and links it; both
     * constructors run this first, so attribute and uniform lookups always happen after the link.
     */
    private void init(String vertexShaderCode, String fragmentShaderCode) {
        vertexShaderHandle = GL2.glCreateShader(GL_VERTEX_SHADER);
        GL2.glShaderSource(vertexShaderHandle, vertexShaderCode);
        GL2.glCompileShader(vertexShaderHandle);


        fragmentShaderHandle = GL2.glCreateShader(GL_FRAGMENT_SHADER);
        GL2.glShaderSource(fragmentShaderHandle, fragmentShaderCode);
        GL2.glCompileShader(fragmentShaderHandle);

        shaderHandle = GL2.glCreateProgram();
        GL2.glAttachShader(shaderHandle, vertexShaderHandle);
        GL2.glAttachShader(shaderHandle, fragmentShaderHandle);

        GL2.glLinkProgram(shaderHandle);

        // Only a hint that compiler resources may be freed; GL ES reloads the compiler if another
        // shader is compiled later.
        GL2.glReleaseShaderCompiler();
    }

    /**
     * Uniform setters act on whichever program is current, so call this before setting uniforms
     * and before drawing.
     */
    public void use() {
        GL2.glUseProgram(shaderHandle);
    }

    /**
     * Returns -1 when the name is not an active attribute of the linked program.
     */
    private int getAttribLocation(String attribName) {
        return GL2.glGetAttribLocation(shaderHandle, attribName);
    }

    private int getUniformLocation(String uniformName) {
        return GL2.glGetUniformLocation(shaderHandle, uniformName);
    }

    /**
     * Deletes the program and both shader objects; the handles are not reset, so the object must
     * not be used afterwards.
     */
    public void dispose() {
        GL2.glDeleteProgram(shaderHandle);
        GL2.glDeleteShader(vertexShaderHandle);
        GL2.glDeleteShader(fragmentShaderHandle);
    }

    /**
     * Each call looks the location up again, so callers can keep the returned Uniform.
     */
    public Uniform getUniform(String uniformName) { return new Uniform(uniformName); }

    /**
     * Adds the attribute to the list that every draw enables and disables.
     */
    public Attribute registerAttribute(String attribName, int size) {
        Attribute attribute = new Attribute(attribName, size);
        attributes.add(attribute);
        return attribute;
    }

    /**
     * Makes an attribute that draw never enables, so the shader reads its constant value, as set
     * by Attribute.setData.
     */
    public Attribute getAttribute(String attribName, int size) {
        return new Attribute(attribName, size);
    }

    private void enableAttributes() {
        int cnt = attributes.size();
        for (int i = 0; i < cnt; i++)
            attributes.get(i).enable();
    }

    private void disableAttributes() {
        int cnt = attributes.size();
        for (int i = 0; i < cnt; i++)
            attributes.get(i).disable();
    }

    /**
     * Draws vertices 0 to count-1 with the given primitive mode; no registered array stays enabled
     * once this returns.
     */
    public void draw(int mode, int count) {
        enableAttributes();
        GL2.glDrawArrays(mode, 0, count);
        disableAttributes();
    }

    /**
     * Uses GL_TRIANGLES, so count should be a multiple of 3; e.g. 6 draws two triangles.
     */
    public void draw(int count) {
        enableAttributes();
        GL2.glDrawArrays(GL_TRIANGLES, 0, count);
        disableAttributes();
    }

    /**
     * count is the number of indices read from the index buffer, not the number of vertices.
     */
    public void draw(IndexBuffer index, int count) {
        enableAttributes();
        index.draw(count);
        disableAttributes();
    }

    public void draw(IndexBuffer index, int mode, int count) {
        enableAttributes();
        index.draw(mode, count);
        disableAttributes();
    }

    /**
     * LOCAL gives a LocalBuffer and GPU a VBO; a null type reaches the else branch and fails with
     * a NullPointerException on toString instead of the RuntimeException.
     */
    public static VertexBuffer newVertexBuffer(BufferType bufferType) {
        VertexBuffer buffer;

        if (bufferType == BufferType.LOCAL)
            buffer = new LocalBuffer();
        else {
            if (bufferType == BufferType.GPU) {
                buffer = new VBO();
            }
            else throw new RuntimeException("Неизвестный тип буфера bufferType = " + bufferType.toString());
        }

        return buffer;
    }

    public static IndexBuffer newIndexBuffer(BufferType bufferType) {
        IndexBuffer buffer;

        if (bufferType == BufferType.LOCAL)
            buffer = new LocalIndexBuffer();
        else {
            if (bufferType == BufferType.GPU) {
                buffer = new IBO();
            }
            else throw new RuntimeException("Неизвестный bufferType = " + bufferType.toString());
        }

        return buffer;
    }

    /**
     * Indices kept in a direct, native-order buffer whose capacity only grows; glDrawElements
     * reads them straight from this memory at each draw.
     */
    private static class LocalIndexBuffer implements IndexBuffer {
        private int length, minLength;
        private ShortBuffer shortBuffer;

        /**
         * Only sets the size the next setData allocates at least; no memory is allocated here.
         */
        @Override
        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        @Override
        public void setData(short[] data) {
            // Capacity becomes the larger of data.length and minLength, reallocated only when that
            // exceeds the current length; e.g. setMinLength(12) then setData of 6 shorts allocates
            // 12 shorts (24 bytes), and later sets of up to 12 reuse it.
            if (data.length > minLength)
                minLength = data.length;

            if (minLength > length) {
                length = minLength;

                if (shortBuffer != null)
                    shortBuffer.limit(0);

                shortBuffer = ByteBuffer.allocateDirect(length * SHORT_SIZE)
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer();
            }

            // clear resets position to 0 and limit to capacity so put fits; position(0) makes
            // glDrawElements start at the first index. Slots beyond data.length keep older values.
            shortBuffer.clear();
            shortBuffer.put(data).position(0);
        }

        @Override
        public void draw(int count) {
            // setData must have run first, and count must not exceed the indices it stored.
            GL2.glDrawElements(GL_TRIANGLES, count, GL_UNSIGNED_SHORT, shortBuffer);
        }

        @Override
        public void draw(int mode, int count) {
            GL2.glDrawElements(mode, count, GL_UNSIGNED_SHORT, shortBuffer);
        }

        @Override
        public void dispose() {
            if (shortBuffer != null) {
                shortBuffer.limit(0);
                shortBuffer = null;
            }
        }
    }

    /**
     * Indices in a GL element buffer; the handle is generated on the first setData, and 0 means
     * none exists.
     */
    private static class IBO implements IndexBuffer {
        private int iboHandle;

        @Override
        public void setMinLength(int minLength) {

        }

        @Override
        public void setData(short[] data) {
            if (iboHandle == 0) {
                int[] handle = new int[1];
                GL2.glGenBuffers(1, handle, 0);
                iboHandle = handle[0];
            }

            // A temporary buffer of exactly data.length shorts; glBufferData replaces the whole
            // store each call, so setMinLength has nothing to do here.
            ShortBuffer shortBuffer = ByteBuffer.allocateDirect(data.length * SHORT_SIZE)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
            shortBuffer.put(data).position(0);

            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, iboHandle);
            GL2.glBufferData(GL_ELEMENT_ARRAY_BUFFER, shortBuffer.capacity() * SHORT_SIZE, shortBuffer, GL_STATIC_DRAW);
            // Restoring the binding to 0 matters for LocalIndexBuffer draws, because while an
            // element buffer is bound GL reads the index pointer as an offset into it.
            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

            shortBuffer.limit(0);
        }

        @Override
        public void draw(int count) {
            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, iboHandle);
            // The last argument is byte offset 0 into the bound element buffer, not a pointer.
            GL2.glDrawElements(GL_TRIANGLES, count, GL_UNSIGNED_SHORT, 0);
            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        }

        @Override
        public void draw(int mode, int count) {
            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, iboHandle);
            GL2.glDrawElements(mode, count, GL_UNSIGNED_SHORT, 0);
            GL2.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        }

        @Override
        public void dispose() {
            // Resetting to 0 lets a later setData generate a new buffer.
            if (iboHandle != 0) {
                int[] handle = new int[] { iboHandle };
                GL2.glDeleteBuffers( 1, handle, 0 );
                iboHandle = 0;
            }
        }
    }

    /**
     * Common index storage for both buffer types; setData must precede draw, and count is in
     * indices.
     */
    public interface IndexBuffer {
        void setMinLength(int minLength);
        void setData(short[] data);
        void draw(int count);
        void draw(int mode, int count);
        void dispose();
    }

    /**
     * Interleaved vertex floats in a grow-only direct buffer, sized like LocalIndexBuffer; GL
     * reads attribute data from this client memory during each draw.
     */
    private static class LocalBuffer implements VertexBuffer {
        private FloatBuffer floatBuffer;
        private final List<Attribute> attributes = new ArrayList<>();
        private int length, minLength, stride;

        @Override
        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        @Override
        public void setData(float[] data) {
            if (data.length > minLength)
                minLength = data.length;

            if (minLength > length) {
                length = minLength;

                if (floatBuffer != null)
                    floatBuffer.limit(0);

                floatBuffer = ByteBuffer.allocateDirect(length * FLOAT_SIZE)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
            }

            floatBuffer.clear();
            floatBuffer.put(data).position(0);
        }

        /**
         * Usage hints only apply to GL buffer objects, so usage is ignored here.
         */
        @Override
        public void setData(float[] data, int usage) {
            setData(data);
        }

        /**
         * Overwrites size floats from data[srcOffset] onward, starting at float index tgtOffset;
         * capacity must cover tgtOffset + size or put throws BufferOverflowException. E.g.
         * tgtOffset 5, size 3 writes floats 5 to 7.
         */
        @Override
        public void setSubData(float[] data, int srcOffset, int tgtOffset, int size) {
            floatBuffer.position(tgtOffset);
            floatBuffer.put(data, srcOffset, size).position(0);
        }



        /**
         * Attributes are interleaved in attach order and stride is the sum of all sizes in bytes,
         * e.g. 3 position plus 2 texture floats give 20; with a single attribute it stays 0, which
         * GL treats as tightly packed.
         */
        @Override
        public void attach(Attribute attribute) {
            attributes.add(attribute);

            stride = 0;

            if (attributes.size() > 1)
                for (int i = attributes.size() - 1; i >= 0; i--)
                    stride += attributes.get(i).size * FLOAT_SIZE;
        }

        /**
         * Offsets count floats because position() selects a float, e.g. the second attribute of a
         * 3+2 layout starts at float 3. GL keeps a pointer into this memory, so bind must run
         * again after a setData that reallocates it.
         */
        @Override
        public void bind() {
            final int cnt = attributes.size();
            int offset = 0;

            for (int i = 0; i < cnt; i++) {
                final Attribute attribute = attributes.get(i);

                GL2.glVertexAttribPointer(attribute.attribHandle, attribute.size, GL_FLOAT, false, stride, floatBuffer.position(offset));

                offset += attribute.size;
            }
        }

        @Override
        public void dispose() {
            if (floatBuffer != null) {
                floatBuffer.limit(0);
                floatBuffer = null;
            }
        }
    }

    /**
     * Vertex floats in a GL array buffer; subDataBuffer is a grow-only staging buffer for
     * setSubData, and length is its capacity in floats.
     */
    private static class VBO implements VertexBuffer {
        private int vboHandle, length, stride;
        private FloatBuffer subDataBuffer;

        private final List<Attribute> attributes = new ArrayList<>();

        @Override
        public void setMinLength(int minLength) {

        }

        @Override
        public void setData(float[] data) {
            setData(data, GL_STATIC_DRAW);
        }

        /**
         * Creates the buffer object on first use, then replaces its whole store with data under
         * the given usage hint.
         */
        @Override
        public void setData(float[] data, int usage) {
            if (vboHandle == 0) {
                int[] handle = new int[1];
                GL2.glGenBuffers(1, handle, 0);
                vboHandle = handle[0];
            }

            FloatBuffer floatBuffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            floatBuffer.put(data).position(0);

            GL2.glBindBuffer(GL_ARRAY_BUFFER, vboHandle);
            GL2.glBufferData(GL_ARRAY_BUFFER, floatBuffer.capacity() * FLOAT_SIZE, floatBuffer, usage);
            GL2.glBindBuffer(GL_ARRAY_BUFFER, 0);

            floatBuffer.limit(0);
        }

        @Override
        public void setSubData(float[] data, int srcOffset, int tgtOffset, int size) {
            // Staging is reallocated only when size exceeds it; e.g. sizes 8 then 4 allocate once.
            if (size > length) {
                length = size;

                if (subDataBuffer != null)
                    subDataBuffer.limit(0);

                subDataBuffer = ByteBuffer.allocateDirect(length * FLOAT_SIZE)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
            }

            subDataBuffer.clear();
            subDataBuffer.put(data, srcOffset, size).position(0);

            GL2.glBindBuffer(GL_ARRAY_BUFFER, vboHandle);
            // Offsets and sizes become bytes: tgtOffset 5, size 3 writes bytes 20 to 31, which
            // must lie inside the store from the last setData.
            GL2.glBufferSubData(GL_ARRAY_BUFFER, tgtOffset * FLOAT_SIZE, size * FLOAT_SIZE, subDataBuffer);
            GL2.glBindBuffer(GL_ARRAY_BUFFER, 0);
        }

        @Override
        public void attach(Attribute attribute) {
            attributes.add(attribute);

            stride = 0;

            if (attributes.size() > 1)
                for (int i = attributes.size()-1; i >=0; i--)
                    stride += attributes.get(i).size * FLOAT_SIZE;
        }

        @Override
        public void bind() {
            GL2.glBindBuffer(GL_ARRAY_BUFFER, vboHandle);

            final int cnt = attributes.size();
            int offset = 0;

            for (int i = 0; i < cnt; i++) {
                final Attribute attribute = attributes.get(i);

                // Here the last argument is a byte offset into the bound buffer, e.g. 0 then 12
                // for a 3+2 layout.
                GL2.glVertexAttribPointer(attribute.attribHandle, attribute.size, GL_FLOAT, false, stride, offset);
                offset += attribute.size * FLOAT_SIZE;
            }

            // Unbinding keeps the pointers valid: each one records the buffer that was bound when
            // glVertexAttribPointer ran.
            GL2.glBindBuffer(GL_ARRAY_BUFFER, 0);
        }

        @Override
        public void dispose() {
            if (vboHandle != 0) {
                int[] handle = new int[] { vboHandle };
                GL2.glDeleteBuffers( 1, handle, 0 );
                vboHandle = 0;
            }
        }
    }

    public interface VertexBuffer {
        void setMinLength(int minLength);
        void setData(float[] data);
        void setData(float[] data, int usage);
        void setSubData(float[] data, int srcOffset, int tgtOffset, int size);
        void attach(Attribute attribute);
        void bind();
        void dispose();
    }

    public enum BufferType { LOCAL, GPU }

    /**
     * Inner class, so its constructor can look up the location in this Shader's program, once.
     * size is the float count per vertex used for pointers and stride.
     */
    public class Attribute {
        private final int attribHandle;
        private final int size;

        private Attribute(String attribName, int size) {
            attribHandle = getAttribLocation(attribName);
            this.size = size;
        }

        private void enable() {
            GL2.glEnableVertexAttribArray(attribHandle);
        }

        private void disable() {
            GL2.glDisableVertexAttribArray(attribHandle);
        }

        /**
         * Sets a constant value and disables the array so GL uses it; an attribute made by
         * registerAttribute is re-enabled by the next draw and reads its array again.
         */
        public void setData(float x, float y, float z) {
            GL2.glVertexAttrib3f(attribHandle, x, y, z);
            GL2.glDisableVertexAttribArray(attribHandle);
        }
    }

    /**
     * Location is looked up once; a name not active in the program gives -1, and GL ignores
     * uniform calls on -1.
     */
    public class Uniform {
        private final int uniformHandle;

        private Uniform(String uniformName) {
            uniformHandle = getUniformLocation(uniformName);
        }

        public void setData(int i) {
            GL2.glUniform1i(uniformHandle, i);
        }

        public void setData(float x) {
            GL2.glUniform1f(uniformHandle, x);
        }

        public void setData(float x, float y) {
            GL2.glUniform2f(uniformHandle, x, y);
        }

        public void setData(float x, float y, float z) {
            GL2.glUniform3f(uniformHandle, x, y, z);
        }

        public void setData(float x, float y, float z, float w) {
            GL2.glUniform4f(uniformHandle, x, y, z, w);
        }

        /**
         * Uploads one 4x4 matrix from v[0] to v[15] without transposing, so v must be column-major
         * and hold at least 16 floats.
         */
        public void setData(float v[]) {
            GL2.glUniformMatrix4fv(uniformHandle, 1, false, v, 0);
        }
    }
}
