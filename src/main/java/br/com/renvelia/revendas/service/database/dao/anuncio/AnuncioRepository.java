/*
 * Offers id-based save, lookup, listing, update and delete of stored vehicles, creating a new
 * AnuncioDao for each call over the shared connection.
 */
package br.com.renvelia.revendas.service.database.dao.anuncio;

import android.content.Context;

import br.com.renvelia.revendas.payload.Vehicle;

import java.util.List;

public class AnuncioRepository {

    private Context context;

    public AnuncioRepository(final Context context) {
        this.context = context;
    }

    public int save(final Vehicle payload) {
        final AnuncioDao dao = new AnuncioDao();
        dao.insert(payload);

        // With AUTOINCREMENT the largest _id is the row just inserted, as long as no other insert
        // ran in between.
        return findMaxId();
    }

    public Vehicle findById(final int id) {
        final List<Vehicle> result = new AnuncioDao().queryWhere("_id = ?", new String[]{String.valueOf(id)});
        // Any count other than exactly one match returns null.
        final boolean success = result.size() == 1;

        if (success) {
            return result.get(0);
        }

        return null;
    }

    public int findMaxId() {
        return new AnuncioDao().findMaxId();
    }

    public List<Vehicle> findUnfinished() {
        // Matches rows whose anuncio_finalizado is the text "0", newest first.
        return new AnuncioDao().queryOrdered("anuncio_finalizado = ?", new String[]{String.valueOf(0)}, "_id DESC");
    }

    public void update(final Vehicle payload) {
        // The vehicle must carry its _id in sortOrder, as fromCursor sets it.
        new AnuncioDao().update(payload, "_id = ?", new String[]{String.valueOf(payload.getSortOrder())});
    }

    public void deleteById(final int id) {
        new AnuncioDao().deleteByValue(id, "_id");
    }
}
