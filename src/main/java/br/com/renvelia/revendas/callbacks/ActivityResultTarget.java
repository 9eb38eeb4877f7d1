package br.com.renvelia.revendas.callbacks;

/**
 * Tags a fragment that is to receive the activity results its activity forwards to fragments.
 */
public interface ActivityResultTarget {}
