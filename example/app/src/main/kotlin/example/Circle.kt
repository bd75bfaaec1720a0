/*
 * Computes an area as the radius squared times 3.14159.
 */
package example

fun area(radius: Double) = radius * radius * 3.14159

fun draw() {
}
