/*
 * Creates and upgrades the local SQLite file that holds the signed-in session and the stored
 * vehicle listings. The session table is read and written by SessionDao through short-lived
 * helpers, while the anuncios table is reached through the one writable connection in
 * SharedDatabase. Raising the schema version discards both tables and sends the user back to
 * login.
 */
package br.com.renvelia.revendas.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.renvelia.revendas.util.ContextUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept only so onUpgrade can log out and restart the app once the tables have been rebuilt.
     */
    private final Context context;

    public DatabaseHelper(final Context context) {
        // 7 is the schema version; opening a file stored with a lower version runs onUpgrade
        // instead of onCreate.
        super(context, "database.db", null, 7);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS session (_id INTEGER PRIMARY KEY AUTOINCREMENT, access_token TEXT, token_type TEXT, refresh_token TEXT, user_name TEXT, chat_enabled INTEGER, resale_id TEXT, has_ads_limit INTEGER, login_type TEXT, ads_limit INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS anuncios (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo_anuncio TEXT, id_marca TEXT, id_marca_name TEXT, id_modelo TEXT, id_modelo_name TEXT, id_versao TEXT, id_versao_name TEXT, fabricacao_ano TEXT, modelo_ano TEXT, condicao_anuncio TEXT, tipo_preco TEXT, quilometragem TEXT, qnt_portas TEXT, cambios TEXT, bancos TEXT, acessorios TEXT, acessorios_nomes TEXT, acessorios_photos TEXT, cor TEXT, combustivel TEXT, estado_financeiro TEXT, valor TEXT, mostrar_parcelas TEXT, numeros_parcelas TEXT, valor_parcelas TEXT, placa_veiculo TEXT, observacao TEXT, anuncio_finalizado TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // If any step throws, the steps after it are skipped and the exception is caught here
        // without being rethrown.
        try {
            database.execSQL("drop table if exists session");
            database.execSQL("drop table if exists anuncios");
            onCreate(database);
            ContextUtils.logoutAndRestart(context);
        } catch (Exception e) {
        }
    }
}
