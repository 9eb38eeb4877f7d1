/*
 * Has no fields, so any JSON object that Gson reads into it keeps nothing.
 */
package br.com.renvelia.revendas.model;

@SuppressWarnings("unused")
public class Empty {}
