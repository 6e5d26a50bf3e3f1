package hr.velneto.loyaltybonus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hr.velneto.loyaltybonus.LoyaltyBonus;

/**
 * Holds the one DaoSession of the process, opened on first use from the application context.
 * The session keeps an identity scope, so clear() drops the cached entities of every DAO.
 */
public class DatabaseHelper {

    private static final String DB_NAME = "loyaltybonus-db";

    private static DatabaseHelper instance;

    public final DaoSession daoSession;

    private DatabaseHelper(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(LoyaltyBonus.getInstance());
        }
        return instance;
    }
}
