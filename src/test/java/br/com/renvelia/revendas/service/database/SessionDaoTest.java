/*
 * Checks SessionDao's stored session as seen by new DAO instances: saving, reading back, partial
 * updates, replacement and clearing. The session is read as a BannerItem whose fields carry the
 * session values.
 */
package br.com.renvelia.revendas.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.renvelia.revendas.dealer.BannerItem;

@RunWith(RobolectricTestRunner.class)
public class SessionDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sessionIsSavedReadUpdatedAndCleared() {
        SessionDao dao = new SessionDao();
        // Before any save there is no session and getSession gives null.
        assertNull(dao.getSession(context));

        // Argument order maps onto fields: access token to title, type to subtitle, refresh token
        // to imageUrl, user name to linkUrl, login type to label.
        dao.saveSession(context, "access-1", "Bearer", "refresh-1", "Loja Azul", "revenda");
        // a fresh DAO reads the stored row, as every screen does
        BannerItem session = new SessionDao().getSession(context);
        assertEquals("access-1", session.getTitle());
        assertEquals("Bearer", session.getSubtitle());
        assertEquals("refresh-1", session.getImageUrl());
        assertEquals("Loja Azul", session.getLinkUrl());
        assertEquals("revenda", session.getLabel());

        dao.updateTokens(context, "Bearer", "access-2", "refresh-2");
        // updateTokens keeps the user name; updateLimits(true, 20, true) shows up as isActive,
        // position 20 and isVisible.
        dao.updateLimits(context, true, 20, true);
        session = new SessionDao().getSession(context);
        assertEquals("access-2", session.getTitle());
        assertEquals("refresh-2", session.getImageUrl());
        assertEquals("Loja Azul", session.getLinkUrl());
        assertTrue(session.isActive());
        assertEquals(20, session.getPosition());
        assertTrue(session.isVisible());

        dao.clearSession(context);
        assertNull(new SessionDao().getSession(context));
    }

    @Test
    public void savingASecondSessionReplacesTheFirst() {
        SessionDao dao = new SessionDao();
        dao.saveSession(context, "access-1", "Bearer", "refresh-1", "Loja Azul", "revenda");
        dao.updateLimits(context, true, 5, true);
        // saveSession returns the stored item; isActive false shows that the limits set for the
        // first session do not carry over to the one that replaces it.
        BannerItem session = dao.saveSession(context, "access-9", "Bearer", "refresh-9", "Master", "master");

        assertEquals("access-9", session.getTitle());
        assertEquals("master", session.getLabel());
        assertFalse(session.isActive());
        dao.clearSession(context);
        assertNull(new SessionDao().getSession(context));
    }
}
