/*
 * Maps Vehicle objects to rows of the anuncios table and back, and exposes the BaseDao operations
 * that AnuncioRepository needs. toValues and fromCursor must stay in step: each getter's value is
 * written under one column and read back from that same column by the matching setter.
 */
package br.com.renvelia.revendas.service.database.dao.anuncio;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.service.database.dao.BaseDao;

import java.util.List;

public class AnuncioDao extends BaseDao<Vehicle> {

    @Override
    protected ContentValues toValues(final Vehicle payload) {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("tipo_anuncio", payload.getSellerNote());
        contentValues.put("id_marca", payload.getInternalCode());
        contentValues.put("id_marca_name", payload.getHeadline());
        contentValues.put("id_modelo", payload.getFullDescription());
        contentValues.put("id_modelo_name", payload.getBrandName());
        contentValues.put("id_versao", payload.getVersionId());
        contentValues.put("id_versao_name", payload.getModelName());
        // Every column of anuncios is declared TEXT, and fromCursor reads these back with
        // getString.
        contentValues.put("fabricacao_ano", payload.getManufactureYear());
        contentValues.put("modelo_ano", payload.getModelYear());
        contentValues.put("condicao_anuncio", payload.getTypeId());
        contentValues.put("tipo_preco", payload.getPriceTypeId());
        contentValues.put("quilometragem", payload.getMileage());
        contentValues.put("qnt_portas", payload.getDoorId());
        contentValues.put("cambios", payload.getTransmissionsCsv());
        contentValues.put("bancos", payload.getBankId());
        contentValues.put("acessorios", payload.getAccessoriesCsv());
        contentValues.put("acessorios_photos", payload.getPhotosCsv());
        contentValues.put("acessorios_nomes", payload.getAccessoryNamesCsv());
        contentValues.put("cor", payload.getColorId());
        contentValues.put("combustivel", payload.getFuelId());
        contentValues.put("estado_financeiro", payload.isFeatured());
        contentValues.put("valor", payload.getPrice());
        contentValues.put("mostrar_parcelas", payload.isSold());
        contentValues.put("numeros_parcelas", payload.getInstallmentCount());
        contentValues.put("valor_parcelas", payload.getInstallmentValue());
        contentValues.put("placa_veiculo", payload.getPlate());
        contentValues.put("observacao", payload.getObservation());
        // isFeatured, isSold and isReserved are stored as 1 or 0; AnuncioRepository.findUnfinished
        // relies on anuncio_finalizado holding "0" for a vehicle whose isReserved was false.
        contentValues.put("anuncio_finalizado", payload.isReserved());

        return contentValues;
    }

    @Override
    protected Vehicle fromCursor(final Cursor cursor) {
        // Each call builds one Vehicle from the cursor's current row; BaseDao.toList does the
        // moving.
        final Vehicle payload = new Vehicle();

        // Boolean columns are written as 1/0 and come back as the text "1"/"0"
        payload.setSortOrder(cursor.getInt(cursor.getColumnIndex("_id")));
        // The row's _id, stored just above in sortOrder, is what AnuncioRepository.update later
        // uses to find this row again; every name looked up here exists because BaseDao.query
        // selects all columns.
        payload.setSellerNote(cursor.getString(cursor.getColumnIndex("tipo_anuncio")));
        payload.setInternalCode(cursor.getString(cursor.getColumnIndex("id_marca")));
        payload.setHeadline(cursor.getString(cursor.getColumnIndex("id_marca_name")));
        payload.setFullDescription(cursor.getString(cursor.getColumnIndex("id_modelo")));
        payload.setBrandName(cursor.getString(cursor.getColumnIndex("id_modelo_name")));
        payload.setVersionId(cursor.getString(cursor.getColumnIndex("id_versao")));
        payload.setModelName(cursor.getString(cursor.getColumnIndex("id_versao_name")));
        payload.setManufactureYear(cursor.getString(cursor.getColumnIndex("fabricacao_ano")));
        payload.setModelYear(cursor.getString(cursor.getColumnIndex("modelo_ano")));
        payload.setTypeId(cursor.getString(cursor.getColumnIndex("condicao_anuncio")));
        payload.setPriceTypeId(cursor.getString(cursor.getColumnIndex("tipo_preco")));
        payload.setMileage(cursor.getString(cursor.getColumnIndex("quilometragem")));
        payload.setDoorId(cursor.getString(cursor.getColumnIndex("qnt_portas")));
        payload.setTransmissionsCsv(cursor.getString(cursor.getColumnIndex("cambios")));
        payload.setBankId(cursor.getString(cursor.getColumnIndex("bancos")));
        payload.setAccessoriesCsv(cursor.getString(cursor.getColumnIndex("acessorios")));
        payload.setPhotosCsv(cursor.getString(cursor.getColumnIndex("acessorios_photos")));
        payload.setAccessoryNamesCsv(cursor.getString(cursor.getColumnIndex("acessorios_nomes")));
        payload.setColorId(cursor.getString(cursor.getColumnIndex("cor")));
        payload.setFuelId(cursor.getString(cursor.getColumnIndex("combustivel")));
        // A null value or any text other than "1" gives false.
        payload.setFeatured("1".equals(cursor.getString(cursor.getColumnIndex("estado_financeiro"))));
        payload.setPrice(cursor.getString(cursor.getColumnIndex("valor")));
        payload.setSold("1".equals(cursor.getString(cursor.getColumnIndex("mostrar_parcelas"))));
        payload.setInstallmentCount(cursor.getString(cursor.getColumnIndex("numeros_parcelas")));
        payload.setInstallmentValue(cursor.getString(cursor.getColumnIndex("valor_parcelas")));
        payload.setPlate(cursor.getString(cursor.getColumnIndex("placa_veiculo")));
        payload.setObservation(cursor.getString(cursor.getColumnIndex("observacao")));
        payload.setReserved("1".equals(cursor.getString(cursor.getColumnIndex("anuncio_finalizado"))));

        return payload;
    }

    /**
     * These overrides only re-declare BaseDao methods; insert and queryOrdered stay protected,
     * which still lets AnuncioRepository in the same package call them, while the others are made
     * public.
     */
    @Override
    protected void insert(final Vehicle payload) {
        super.insert(payload);
    }

    @Override
    public void update(final Vehicle payload, final String where, final String[] args) {
        super.update(payload, where, args);
    }

    /**
     * Returns the largest _id, which AnuncioRepository.save treats as the id of the row it just
     * inserted.
     */
    @Override
    public int findMaxId() {
        return super.findMaxId();
    }

    @Override
    public List<Vehicle> queryWhere(final String where, final String[] args) {
        return super.queryWhere(where, args);
    }

    @Override
    protected List<Vehicle> queryOrdered(final String where, final String[] args, final String by) {
        return super.queryOrdered(where, args, by);
    }

    /**
     * Called with "_id" by AnuncioRepository.deleteById; fieldName is put into the SQL as written.
     */
    @Override
    public void deleteByValue(final int id, final String fieldName) {
        super.deleteByValue(id, fieldName);
    }

    /**
     * Names the table created in DatabaseHelper.onCreate, used by every BaseDao query and write.
     */
    @Override
    protected String getTableName() {
        return "anuncios";
    }

    /**
     * An AUTOINCREMENT primary key, so findMaxId returns the id of the most recently inserted row.
     */
    @Override
    protected String getIdColumn() {
        return "_id";
    }
}
