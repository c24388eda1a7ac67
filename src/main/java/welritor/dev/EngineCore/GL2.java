/*
 * Wraps Android's GLES20 calls. Most wrappers call glGetError right after the call and throw a
 * RuntimeException with the code if it is non-zero. The class also names the OpenGL ES enum values
 * the engine passes in. Create calls also treat a zero result as failure. Location lookups treat
 * -1 as failure. Compile and link read their status and, on failure, delete the object and throw
 * with its info log. All of these must run on the thread holding the current GL context, as every
 * GLES20 call requires.
 */
package welritor.dev.EngineCore;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class GL2
{
    public static final int GL_FALSE = 0;
    public static final int GL_ONE = 1;

    public static final int GL_POINTS = 0x0000;
    public static final int GL_TRIANGLES = 0x0004;
    public static final int GL_TRIANGLE_STRIP = 0x0005;

    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_SRC_ALPHA = 0x0302;

    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_BUFFER_BIT = 0x0100;

    public static final int GL_SCISSOR_TEST = 0x0C11;

    public static final int GL_MAX_TEXTURE_SIZE = 0x0D33;
    public static final int GL_UNPACK_ALIGNMENT = 0x0CF5;
    public static final int GL_TEXTURE_2D = 0x0DE1;

    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;

    public static final int GL_GENERATE_MIPMAP_HINT = 0x8192;

    public static final int GL_CLAMP_TO_EDGE = 0x812F;
    public static final int GL_REPEAT = 0x2901;

    public static final int GL_NICEST = 0x1102;

    public static final int GL_FRAGMENT_SHADER = 0x8B30;
    public static final int GL_VERTEX_SHADER = 0x8B31;

    public static final int GL_COMPILE_STATUS = 0x8B81;
    public static final int GL_LINK_STATUS = 0x8B82;

    public static final int GL_ARRAY_BUFFER = 0x8892;
    public static final int GL_ELEMENT_ARRAY_BUFFER = 0x8893;
    public static final int GL_STATIC_DRAW = 0x88E4;
    public static final int GL_DYNAMIC_DRAW = 0x88E8;

    public static final int GL_COLOR_BUFFER_BIT = 0x00004000;

    public static final int GL_FLOAT = 0x1406;
    public static final int GL_UNSIGNED_SHORT = 0x1403;

    public static final int GL_TEXTURE0 = 0x84C0;

    public static final int GL_LINEAR = 0x2601;
    public static final int GL_LINEAR_MIPMAP_NEAREST = 0x2701;

    /**
     * Uploads the bitmap into the texture currently bound to target at the given mip level.
     */
    public static void texImage2D(int target, int level, Bitmap bitmap, int border)
    {
        GLUtils.texImage2D(target, level, bitmap, border);
        checkLastError();
    }

    /**
     * A binding only takes effect at the next glLinkProgram, so call this between attaching
     * shaders and linking.
     */
    public static void glBindAttribLocation(int program, int index, String name)
    {
        GLES20.glBindAttribLocation(program, index, name);
        checkLastError();
    }

    public static void glClear(int mask)
    {
        GLES20.glClear(mask);
        checkLastError();
    }

    /**
     * Builds the lower mip levels from level 0 of the bound texture, so the image must already be
     * uploaded.
     */
    public static void glGenerateMipmap(int target)
    {
        GLES20.glGenerateMipmap(target);
        checkLastError();
    }

    /**
     * Fills n names into textures starting at offset; the array must have room for offset + n
     * entries.
     */
    public static void glGenTextures(int n, int[] textures, int offset)
    {
        GLES20.glGenTextures(n, textures, offset);
        checkLastError();
    }

    /**
     * Changes how the next texture uploads read rows from memory, so it has to come before
     * texImage2D.
     */
    public static void glPixelStorei(int pname, int param)
    {
        GLES20.glPixelStorei(pname, param);
        checkLastError();
    }

    /**
     * glGetError returns one pending error and clears its flag. A non-zero code here may therefore
     * come from an earlier call that was not checked, rather than from the call just made.
     */
    private static void checkLastError()
    {
        int error = GLES20.glGetError();
        if (error != 0)
            throw new RuntimeException("GL Error code = " + error);
    }

    public static void glDeleteTextures(int n, int[] textures, int offset)
    {
        GLES20.glDeleteTextures(n, textures, offset);
        checkLastError();
    }

    /**
     * The unit chosen here is the one the next glBindTexture applies to.
     */
    public static void glActiveTexture(int texture)
    {
        GLES20.glActiveTexture(texture);
        checkLastError();
    }

    public static void glBindTexture(int target, int texture)
    {
        GLES20.glBindTexture(target, texture);
        checkLastError();
    }

    /**
     * Applies to the texture currently bound to the target, so bind before setting filters or wrap
     * modes.
     */
    public static void glTexParameterf(int targer, int pname, float param)
    {
        GLES20.glTexParameterf(targer, pname, param);
        checkLastError();
    }

    /**
     * A zero handle is treated as failure as well, so callers only ever receive a usable shader
     * name.
     */
    public static int glCreateShader(int type)
    {
        int result = GLES20.glCreateShader(type);
        checkLastError();
        if (result == 0)
            throw new RuntimeException("Error in glCreateShader, result == 0");
        return result;
    }

    public static void glShaderSource(int shader, String string)
    {
        GLES20.glShaderSource(shader, string);
        checkLastError();
    }

    /**
     * On a failed compile, the shader is deleted before the throw. The caller must not delete it
     * again and gets the compiler log as the message.
     */
    public static void glCompileShader(int shader)
    {
        GLES20.glCompileShader(shader);
        checkLastError();
        int[] compileStatus = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            String info = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new RuntimeException(info);
        }
    }

    public static void glGetShaderiv(int shader, int pname, int[] params, int offset)
    {
        GLES20.glGetShaderiv(shader, pname, params, offset);
        checkLastError();
    }

    public static void glDeleteShader(int shader)
    {
        GLES20.glDeleteShader(shader);
        checkLastError();
    }

    /**
     * As with shaders, a zero handle is turned into an exception instead of being returned.
     */
    public static int glCreateProgram()
    {
        int result = GLES20.glCreateProgram();
        checkLastError();
        if (result == 0)
            throw new RuntimeException("Error in glCreateProgram, result == 0");
        return result;
    }

    public static void glAttachShader(int program, int shader)
    {
        GLES20.glAttachShader(program, shader);
        checkLastError();
    }

    public static void glLinkProgram(int program)
    {
        GLES20.glLinkProgram(program);
        checkLastError();
        int[] linkStatus = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            // the log must be read while the program still exists
            String log = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new RuntimeException("Error in glLinkProgram, linkStatus == 0, log = " + log);

        }
    }

    /**
     * Must be called before glDeleteProgram; glLinkProgram relies on this order.
     */
    public static String glGetProgramInfoLog(int program)
    {
        String result = GLES20.glGetProgramInfoLog(program);
        checkLastError();
        return result;
    }

    public static void glGetProgramiv(int program, int pname, int[] params, int offset)
    {
        GLES20.glGetProgramiv(program, pname, params, offset);
        checkLastError();
    }

    public static void
    glDeleteProgram(int program)
    {
        GLES20.glDeleteProgram(program);
        checkLastError();
    }

    /**
     * Only a hint to the driver; later shader compiles still work, possibly more slowly.
     */
    public static void glReleaseShaderCompiler()
    {
        GLES20.glReleaseShaderCompiler();
        checkLastError();
    }

    /**
     * Uniforms that the shader declares but never uses can be removed at link time and then also
     * report -1, so asking for such a name throws here with that name.
     */
    public static int glGetUniformLocation(int program, String name)
    {
        int result = GLES20.glGetUniformLocation(program, name);
        checkLastError();
        if (result == -1)
            throw new RuntimeException("result == -1, name = " + name);
        return result;
    }

    /**
     * Same -1 rule as for uniforms, applied to vertex attributes.
     */
    public static int glGetAttribLocation(int program, String name)
    {
        int result = GLES20.glGetAttribLocation(program, name);
        checkLastError();
        if (result == -1)
            throw new RuntimeException("result == -1, name = " + name);
        return result;
    }

    public static void glUseProgram(int program)
    {
        GLES20.glUseProgram(program);
        checkLastError();
    }

    /**
     * For sampler uniforms, x is the texture unit index (0 for GL_TEXTURE0), not a texture name.
     */
    public static void glUniform1i(int location, int x)
    {
        GLES20.glUniform1i(location, x);
        checkLastError();
    }

    public static String glGetShaderInfoLog(int shader)
    {
        String result = GLES20.glGetShaderInfoLog(shader);
        checkLastError();
        return result;
    }

    public static void glClearColor(float red, float green, float blue, float alpha)
    {
        GLES20.glClearColor(red, green, blue, alpha);
        checkLastError();
    }

    /**
     * x and y are the lower-left corner in window pixels.
     */
    public static void glViewport(int x, int y, int width, int height)
    {
        GLES20.glViewport(x, y, width, height);
        checkLastError();
    }

    /**
     * Has no effect unless GL_SCISSOR_TEST is enabled.
     */
    public static void glScissor(int x, int y, int width, int height)
    {
        GLES20.glScissor(x, y, width, height);
        checkLastError();
    }

    public static void glUniform1f(int location, float x)
    {
        GLES20.glUniform1f(location, x);
        checkLastError();
    }

    public static void glUniform2f(int location, float x, float y)
    {
        GLES20.glUniform2f(location, x, y);
        checkLastError();
    }

    public static void glUniform3f(int location, float x, float y, float z)
    {
        GLES20.glUniform3f(location, x, y, z);
        checkLastError();
    }

    public static void glVertexAttrib3f(int location, float x, float y, float z)
    {
        GLES20.glVertexAttrib3f(location, x, y, z);
        checkLastError();
    }

    public static void
    glUniform4f(int location, float x, float y, float z, float w)
    {
        GLES20.glUniform4f(location, x, y, z, w);
        checkLastError();
    }

    public static void glUniformMatrix4fv(int location, int count, boolean transpose,
                                          float[] value, int offset)
    {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    public static void glEnable(int cap)
    {
        GLES20.glEnable(cap);
        checkLastError();
    }

    public static void glDisable(int cap)
    {
        GLES20.glDisable(cap);
        checkLastError();
    }

    public static void glHint(int target, int mode)
    {
        GLES20.glHint(target, mode);
        checkLastError();
    }

    public static void glBlendFunc(int sfactor, int dfactor)
    {
        GLES20.glBlendFunc(sfactor, dfactor);
        checkLastError();
    }

    /**
     * This overload reads vertex data from client memory, which only works while no buffer is
     * bound to GL_ARRAY_BUFFER.
     */
    public static void
    glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr)
    {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
        checkLastError();
    }

    /**
     * This overload treats offset as a byte offset into the buffer currently bound to
     * GL_ARRAY_BUFFER.
     */
    public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int offset)
    {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, offset);
        checkLastError();
    }

    /**
     * Beyond the error check, every generated name is checked and zero or below throws. For
     * example, n = 2 with offset 1 checks buffers[1] and buffers[2].
     */
    public static void glGenBuffers(int n, int[] buffers, int offset)
    {
        GLES20.glGenBuffers(n, buffers, offset);
        checkLastError();
        for (int i = 0; i < n; i++)
            if (buffers[offset + i] <= 0)
                throw new RuntimeException("Error in glGenBuffers, result <= 0");
    }

    public static void glBindBuffer(int target, int buffer)
    {
        GLES20.glBindBuffer(target, buffer);
        checkLastError();
    }

    /**
     * Reallocates storage for the bound buffer; size is in bytes.
     */
    public static void glBufferData(int target, int size, Buffer data, int usage)
    {
        GLES20.glBufferData(target, size, data, usage);
        checkLastError();
    }

    /**
     * Writes into storage that already exists; offset + size must stay within what glBufferData
     * allocated.
     */
    public static void glBufferSubData(int target, int offset, int size, Buffer data)
    {
        GLES20.glBufferSubData(target, offset, size, data);
        checkLastError();
    }

    public static void glEnableVertexAttribArray(int index)
    {
        GLES20.glEnableVertexAttribArray(index);
        checkLastError();
    }

    public static void glDrawArrays(int mode, int first, int count)
    {
        GLES20.glDrawArrays(mode, first, count);
        checkLastError();
    }

    /**
     * Index data comes from the bound GL_ELEMENT_ARRAY_BUFFER, with offset in bytes.
     */
    public static void glDrawElements(int mode, int count, int type, int offset)
    {
        GLES20.glDrawElements(mode, count, type, offset);
        checkLastError();
    }

    /**
     * Index data comes from the client buffer, so no element array buffer should be bound.
     */
    public static void
    glDrawElements(int mode, int count, int type, ShortBuffer indices)
    {
        GLES20.glDrawElements(mode, count, type, indices);
        checkLastError();
    }

    public static void glDisableVertexAttribArray(int index)
    {
        GLES20.glDisableVertexAttribArray(index);
        checkLastError();
    }

    public static void glDeleteBuffers(int n, int[] buffers, int offset)
    {
        GLES20.glDeleteBuffers(n, buffers, offset);
        checkLastError();
    }

    /**
     * params needs room for every value the queried pname returns, starting at offset.
     */
    public static void glGetIntegerv(int pname, int[] params, int offset)
    {
        GLES20.glGetIntegerv(pname, params, offset);
        checkLastError();
    }
}
