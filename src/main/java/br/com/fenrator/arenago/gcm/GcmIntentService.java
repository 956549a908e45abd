/*
 * Declares an empty class with no fields, methods or behavior.
 */
package br.com.fenrator.arenago.gcm;

public class GcmIntentService {
}
