/*
 * Declares an empty class with no fields, methods or behavior.
 */
package br.com.fenrator.arenago.firebase;

public class InstanceIDListener {
}
