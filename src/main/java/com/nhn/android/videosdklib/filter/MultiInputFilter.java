/*
 * Combines several upstream textures in one draw pass. Callers place sources in the order list
 * with enqueue or insertAt. Position 0 feeds the inherited main input texture, and position k
 * feeds sampler u_Texture k on texture unit k. Each consume stores the texture by the sender's
 * position and records distinct senders in inputs. When the number of distinct senders reaches
 * capacity, it draws at the last sender's size and starts a new round.
 */
package com.nhn.android.videosdklib.filter;

import android.opengl.GLES20;

import com.nhn.android.videosdklib.gl.FilterNode;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiInputFilter extends BaseFilter {
    private int capacity;
    /**
     * There is one slot per extra input, because position 0 uses the inherited input texture. With
     * a capacity of 2, these arrays hold one entry each.
     */
    private int[] uniformLocations;
    protected int[] textureIds;

    protected List<FilterNode> inputs;
    protected List<FilterNode> order;

    public MultiInputFilter(int capacity) {
        this.capacity = capacity;
        this.uniformLocations = new int[capacity - 1];
        this.textureIds = new int[capacity - 1];

        this.inputs = new ArrayList<>(capacity);
        this.order = new ArrayList<>(capacity);
    }

    public void clearOrder() {
        order.clear();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();

        for (int i=0; i<capacity - 1; i++) {
            uniformLocations[i] = GLES20.glGetUniformLocation(programHandle, "u_Texture" + (i + 1));
        }
    }

    @Override
    public synchronized void consume(int texId, FilterNode filterNode, boolean changed) {
        // A sender counts once per round; a repeat delivery before the round completes only
        // overwrites its texture. reInitialize runs only for a newly counted sender that reports a
        // change.
        if (!inputs.contains(filterNode)) {
            inputs.add(filterNode);

            if (changed) {
                reInitialize();
            }
        }

        // The sender must already be in the order, because its position picks the slot. For
        // example, position 2 writes textureIds[1].
        int realIndex = order.lastIndexOf(filterNode);
        if (realIndex == 0) {
            inputTexture = texId;
        } else {
            textureIds[realIndex - 1] = texId;
        }

        // The draw is gated on how many distinct senders have delivered, not on which slots were
        // refreshed. Clearing inputs starts the next round, while the stored texture ids stay
        // until overwritten.
        if (inputs.size() == capacity) {
            setWidth(filterNode.getWidth());
            setHeight(filterNode.getHeight());
            drawFrame();
            inputs.clear();
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // 해당하는 case가 없으면 직전 텍스처 유닛을 그대로 사용
        int textureIndex = 0;
        // Entry i is bound on unit i+1, and the sampler u_Texture(i+1) is set to that same unit
        // number.
        for (int i=0; i<capacity - 1; i++) {
            switch(i) {
                case 0:
                    textureIndex = GLES20.GL_TEXTURE1;
                    break;
                case 1:
                    textureIndex = GLES20.GL_TEXTURE2;
                    break;
                case 2:
                    textureIndex = GLES20.GL_TEXTURE3;
                    break;
                case 3:
                    textureIndex = GLES20.GL_TEXTURE4;
                    break;
                case 4:
                    textureIndex = GLES20.GL_TEXTURE5;
                    break;
                case 5:
                    textureIndex = GLES20.GL_TEXTURE6;
                    break;
                case 6:
                    textureIndex = GLES20.GL_TEXTURE7;
                    break;
                case 7:
                    textureIndex = GLES20.GL_TEXTURE8;
                    break;
                case 8:
                    textureIndex = GLES20.GL_TEXTURE9;
                    break;
                default:
                    break;
            }

            GLES20.glActiveTexture(textureIndex);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(uniformLocations[i], i + 1);
        }
    }

    public void enqueue(FilterNode filterNode) {
        if (!order.contains(filterNode)) {
            order.add(filterNode);
        }
    }

    /**
     * The node is moved rather than duplicated, so it keeps a single position. Removal happens
     * before the add, so the index counts positions in the list after removal.
     */
    public void insertAt(FilterNode filterNode, int index) {
        if (order.contains(filterNode)) {
            order.remove(filterNode);
        }
        order.add(index, filterNode);
    }
}
