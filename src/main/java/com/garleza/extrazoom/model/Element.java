/*
 * Pairs a tree node with the row type it is shown as. Both values are fixed at construction and
 * are read by the adapter.
 */
package com.garleza.extrazoom.model;

import com.garleza.extrazoom.NodeInformation;

public class Element {

    private final NodeInformation nodeInformation;

    private final ElementType elementType;

    public Element(NodeInformation nodeInformation, ElementType elementType) {
        this.nodeInformation = nodeInformation;
        this.elementType = elementType;
    }

    public NodeInformation getNodeInformation() {
        return nodeInformation;
    }

    public ElementType getElementType() {
        return elementType;
    }
}
