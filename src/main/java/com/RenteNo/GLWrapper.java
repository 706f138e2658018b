/*
 * Hook that maps one GL interface to the one callers should use.
 */
package com.RenteNo;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper {
	GL wrap(GL gl);
}
