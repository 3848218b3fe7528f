/*
 * Plain mutable holder for the left, top, right and bottom edges of a rectangle.
 */
package com.sydetro.app.presentation.base.gl;

class FloatRect {
    float left;
    float top;
    float right;
    float bottom;
}
