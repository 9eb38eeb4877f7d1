/*
 * Builds an insert-contact Intent for the system contacts app from a name plus any number of
 * phones and emails. The constructor sets the action, the contacts URI and the name extra.
 * addPhone and addEmail then chain, and build() returns that same Intent. On SDK 11 and above,
 * each phone or email becomes a ContentValues row in a list that build() attaches under the "data"
 * extra, so build() must come after the last add. Below 11, the values go straight into the fixed
 * primary, secondary and tertiary Insert extras, which caps each kind at three.
 */
package br.com.renvelia.revendas.util;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cria um utilitário para a criação de intents capazes de criar novos contatos
 * Funciona em todas as versões do android, se existir uma aplicação de contatos instalada no device
 * É possível adicionar aos emails específicar um dos 3 TYPE
 *   ContactsContract.CommonDataKinds.Email.TYPE_HOME
 *   ContactsContract.CommonDataKinds.Email.TYPE_WORK
 *   ContactsContract.CommonDataKinds.Email.TYPE_OTHER
 *
 */
public class ContactInsertIntent
{
    /**
     * Count of emails added so far. On the legacy path it picks which of the three email extra
     * slots the next call fills; it is incremented on both paths.
     */
    private int emailIndex = 0;
    private int phoneIndex = 0;
    /**
     * The single Intent that build() returns; every builder call changes this one instance.
     */
    private Intent intent = new Intent();
    /**
     * Rows for the "data" extra. It is only created on SDK 11 and above, so it stays null on the
     * legacy path and is only touched behind the same isModernSdk() check.
     */
    private ArrayList<ContentValues> contentValuesList;


    /**
     * Cria um construtor de requisições de inserção de novo contato
     *
     * @param fullName Nome completo do contato
     */
    public ContactInsertIntent(String fullName)
    {
        // cria a intent personalizada com o nome
        intent.setAction(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, fullName);

        // inicializa a lista específica para SDK >= 11
        if (isModernSdk())
        {
            contentValuesList = new ArrayList<ContentValues>();
        }
    }


    /**
     * Adiciona número de telefone ao construtor de requisição e retorna ela
     *
     * @param number Número como String
     * @param type   Tipo da ligação: Mobile, fixo, trabalho
     */
    public ContactInsertIntent addPhone(String number, int type)
    {
        // para SDK >= 11
        if (isModernSdk())
        {
            // Each row names its kind through MIMETYPE, so phones and emails can share one list.
            // The type int is stored as given, without validation.
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contentValues.put(CommonDataKinds.Phone.NUMBER, number);
            contentValues.put(CommonDataKinds.Phone.TYPE, type);
            contentValuesList.add(contentValues);
        } else
        { // SDK < 11. Máximo de 3 números de telefone. Texto específico para cada índice
            // phoneIndex selects the slot: the first call fills PHONE, the second SECONDARY_PHONE
            // and the third TERTIARY_PHONE.
            switch (phoneIndex)
            {
                case 0:
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
                    break;

                case 1:
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, number);
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, type);
                    break;

                case 2:
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, number);
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, type);
                    break;

                default:
                    String message = "can't add %d phone numbers in Android <v11";
                    // Example: a fourth phone arrives with phoneIndex 3, so the message reads
                    // "can't add 4 phone numbers in Android <v11". The throw skips the increment
                    // below, so the counter stays at 3.
                    throw new IllegalStateException(String.format(Locale.getDefault(), message, phoneIndex + 1));
            }
        }

        // Incremented on the modern path too, where the counter does not affect the output.
        phoneIndex += 1;
        return this;
    }


    /**
     * Adiciona email ao construtor de requisição e retorna ela
     *
     * @param email String do email
     * @param type  Tipo do email: pessoal, trabalho, outro...
     */
    public ContactInsertIntent addEmail(String email, int type)
    {
        // para SDK >= 11
        if (isModernSdk())
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            contentValues.put(CommonDataKinds.Email.ADDRESS, email);
            contentValues.put(CommonDataKinds.Email.TYPE, type);
            contentValuesList.add(contentValues);
        } else
        { // SDK < 11. Máximo de 3 emails. Texto específico para cada índice
            // Same slot scheme as phones: EMAIL, then SECONDARY_EMAIL, then TERTIARY_EMAIL.
            switch (emailIndex)
            {
                case 0:
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, type);
                    break;

                case 1:
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);
                    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, type);
                    break;

                case 2:
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);
                    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, type);
                    break;

                default:
                    // Same limit as phones: the fourth email throws before emailIndex is advanced.
                    throw new IllegalStateException(String.format(Locale.getDefault(), "can't add %d emails in Android <v11", emailIndex + 1));
            }
        }

        emailIndex += 1;
        return this;
    }


    /**
     * Irá finalizar a criação da intent, anexando a lista específica do SDK as ContentValues
     *
     * @return Instância da intent criada, não Null.
     */
    public Intent build()
    {
        // se SDK >= 11, adiciona a lista com os dados para a intent
        if (isModernSdk()) intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contentValuesList);
        // Always the constructor's Intent, never null. Calling build() again puts the list under
        // "data" once more.
        return intent;
    }


    /**
     * Verifica se o SDK é >= Honeycomb.
     */
    private static boolean isModernSdk()
    {
        // Both add methods and build() run this check on every call. The reflection lookup behind
        // it is cached in SdkVersion.
        return SdkVersion.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB;
    }


    /**
     * Reads Build.VERSION.SDK_INT through reflection instead of direct field access, and returns 3
     * when the field cannot be found or read.
     */
    public static class SdkVersion
    {
        public static int getSdkInt()
        {
            try
            {
                final Field SDK_INT = lookupSdkIntField();
                // The field is static, so get(null) needs no instance; the boxed Integer is
                // unboxed on return.
                if (SDK_INT != null) return (Integer) SDK_INT.get(null);
            } catch (IllegalAccessException e)
            {
                // usa o valor padrão abaixo
            }

            // Fallback when the field is absent or inaccessible. Since 3 is below 11, callers then
            // take the legacy extras path.
            return Build.VERSION_CODES.CUPCAKE;
        }


        /**
         * Set once the lookup has run, whether or not it succeeded, so a missing field is never
         * searched for a second time.
         */
        private static boolean lookupDone = false;
        private static Field sdkIntField = null;

        private static Field lookupSdkIntField()
        {
            if (!lookupDone)
            {
                try
                {
                    // getField only finds public fields, including inherited ones.
                    sdkIntField = Build.VERSION.class.getField("SDK_INT");
                } catch (NoSuchFieldException e)
                {
                    // campo inexistente: permanece null
                }

                lookupDone = true;
            }

            return sdkIntField;
        }
    }
}
