/*
 * Wraps a prebuilt SQLite file shipped in the app's assets. The first sharedInstance call copies
 * the file into the app's database folder if it cannot be opened, then opens it read-write, adds
 * the game table if it is missing and loads the words of every configured language into memory.
 * Word tables are chosen per language code through a map built from two parallel resource arrays.
 * checkWord and generateAnswer search the in-memory lists, while seeds, counts, single words and
 * game rows are read from SQLite through the helper's connections.
 */
package com.pelvevio.words.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvevio.words.R;
import com.pelvevio.words.models.Game;
import com.pelvevio.words.models.Word;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final Logger logger = Logger.getLogger(DatabaseHandler.class);

    /**
     * Set only by sharedInstance; later calls return this same object.
     */
    private static DatabaseHandler sharedInstance;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "words.sqlite";
    /**
     * Replaced in the constructor before any copy or open uses it.
     */
    private static String DB_PATH = "/data/data/com.pelvevio.words/databases/";
    /**
     * The application context is kept rather than the activity, and is used to open the asset
     * file.
     */
    private final Context mContext;
    private SQLiteDatabase mDataBase;

    private final Map<String, String> TABLE_WORDS = new HashMap<>();

    // GAMES TABLE KEYS
    private static final String TABLE_GAME = "game";
    private static final String KEY_ID = "id";
    private static final String KEY_SEED =  "seed";
    private static final String KEY_OPPONENT = "opponent";
    private static final String KEY_STATUS = "status";
    private static final String KEY_HISTORY = "history";

    // WORDS TABLE KEYS
    private static final String KEY_NAME = "word";
    private static final String KEY_POSSIBILITIES = "possibilitie";

    /**
     * Filled only by sharedInstance, so checkWord and generateAnswer need an instance obtained
     * there rather than from the bare constructor.
     */
    private Map<String, List<String>> allStringWords;

    public DatabaseHandler(Activity activity) {
        super(activity.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mContext = activity.getApplicationContext();
        // The folder where this helper keeps its database, so the copy and every open meet on one file
        DB_PATH = activity.getDatabasePath(DATABASE_NAME).getParent() + "/";
        // Parallel arrays: the table name at index i belongs to the language code at index i.
        String[] languageCodes = activity.getResources().getStringArray(R.array.language_code);
        String[] languageSQLTables = activity.getResources().getStringArray(R.array.language_sql_tables);
        for (int i = 0; i < languageCodes.length; i++) {
            String languageCode = languageCodes[i];
            String languageSQLTable = languageSQLTables[i];
            TABLE_WORDS.put(languageCode, languageSQLTable);
        }
    }

    public static DatabaseHandler sharedInstance(Activity activity) {
        // Only the first call does the setup; later calls ignore the activity argument.
        if (sharedInstance == null) {
            logger.v("Creating shared instance");
            sharedInstance = new DatabaseHandler(activity);
            try {
                sharedInstance.createDatabase();
            } catch (IOException ex) {
                logger.e("Impossible to create database");
                ex.printStackTrace();
                return null;
            }
            sharedInstance.openDatabase();
            sharedInstance.printTableNames();

            // Loads column 1 of every row of each language's table once, so later word checks do
            // not query SQLite.
            String[] languageCodes = activity.getResources().getStringArray(R.array.language_code);
            sharedInstance.allStringWords = new HashMap<>();
            for (String languageCode : languageCodes) {
                sharedInstance.allStringWords.put(languageCode, sharedInstance.getAllStringWords(languageCode));
            }
        }
        return sharedInstance;
    }

    private void printTableNames() {
        // Lists the table names to the log only.
        Cursor c = getWritableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
                logger.i("Table Name=> "+c.getString(0));
                c.moveToNext();
            }
        }
        c.close();
    }

    public void createDatabase() throws IOException {
        boolean databaseExists = isDatabaseExist();
        if (!databaseExists) {
            // Opening through the helper first creates the database folder and file, which the
            // asset copy then overwrites.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy is turned into an unchecked Error.
                throw new Error("Error copying database");
            }
        }
    }

    private void copyDataBase() throws IOException{
        InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

        String outFileName = DB_PATH + DATABASE_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks and stops when read returns -1 at the end of the stream.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    private boolean isDatabaseExist() {
        SQLiteDatabase checkDatabase = null;
        try {
            String path= DB_PATH + DATABASE_NAME;
            // Existence is judged by whether SQLite can open the path read-only; any
            // SQLiteException counts as absent.
            checkDatabase= SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDatabase != null) {
            checkDatabase.close();
        }
        return (checkDatabase != null);
    }

    /**
     * With openDb set, mDataBase becomes the helper's connection: a writable connection is closed
     * and replaced by whatever getReadableDatabase returns.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        if (openDb) {
            if (mDataBase == null || !mDataBase.isOpen()) {
                mDataBase = getReadableDatabase();
            }

            if (!mDataBase.isReadOnly()) {
                mDataBase.close();
                mDataBase = getReadableDatabase();
            }
        }

        // Bound parameter query on sqlite_master; at least one row means the table exists.
        Cursor cursor = mDataBase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public void openDatabase() throws SQLException {
        String path = DB_PATH + DATABASE_NAME;
        mDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Because the connection opened above is writable, this check closes it and leaves
        // mDataBase on the helper's connection, so any CREATE below runs there.
        if(!isTableExists(TABLE_GAME, true)) {
            // id is an INTEGER PRIMARY KEY, so it is the rowid and each game id can appear only
            // once.
            String CREATE_GAMES_TABLE = "CREATE TABLE " + TABLE_GAME +
                    "("
                    + KEY_ID + " INTEGER PRIMARY KEY," + KEY_STATUS + " INTEGER," + KEY_SEED + " TEXT," + KEY_OPPONENT + " TEXT," + KEY_HISTORY + " TEXT"
                    + ")";
            mDataBase.execSQL(CREATE_GAMES_TABLE);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.v("On create db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only the game table; onCreate adds nothing back, so the table returns only when
        // openDatabase runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAME);
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        // Closes this class's own connection before the helper's.
        if( mDataBase != null ) {
            mDataBase.close();
        }
        super.close();
    }

    public void addGame(Game game) {
        logger.v("Add game");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The game's own id is used as the row key.
        values.put(KEY_ID, game.id);
        // A game without an opponent is stored with an empty opponent name.
        String opponentName = "";
        if (game.opponent != null) {
            opponentName = game.opponent.name;
        }
        values.put(KEY_STATUS, game.status);
        values.put(KEY_SEED, game.seed);
        values.put(KEY_OPPONENT, opponentName);
        values.put(KEY_HISTORY, game.parseHistory());
        // SQLiteDatabase.insert reports an error, such as a duplicate id, by returning -1 rather
        // than throwing.
        db.insert(TABLE_GAME, null, values);
        // The helper opens a new connection on the next getReadableDatabase or getWritableDatabase
        // call.
        db.close();
    }

    Word getWord(int id, String languageCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns are read by index: 0 is id, 1 is the word, 2 is the possibilities count.
        Cursor cursor = db.query(TABLE_WORDS.get(languageCode), new String[] {
                        KEY_ID,
                        KEY_NAME,
                        KEY_POSSIBILITIES
                },
                KEY_ID + "=?", new String[] {
                        String.valueOf(id)
                }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Word word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
        cursor.close();
        return word;
    }
	
	/**
	 * SELECT * is read by position, so the table's columns must be in the order id, word,
	 * possibilities.
	 */
	public List<Word> getAllWords(String languageCode) {
        List<Word> wordList = new ArrayList<Word>();

        String selectQuery = "SELECT  * FROM " + TABLE_WORDS.get(languageCode);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Word word = new Word(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
                wordList.add(word);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return wordList;
    }

    public List<String> getAllStringWords(String languageCode) {
        logger.v("Start all words");
        List<String> wordList = new ArrayList<String>();

        String selectQuery = "SELECT  * FROM " + TABLE_WORDS.get(languageCode);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Keeps only the word text in column 1.
                wordList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

        logger.v("End all words");
        return wordList;
    }

    public int updateGame(Game game) {
        logger.v("Updating game 1");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, game.status);
        values.put(KEY_SEED, game.seed);
        // Unlike addGame, this needs a non-null opponent.
        values.put(KEY_OPPONENT, game.opponent.name);
        values.put(KEY_HISTORY, game.parseHistory());

        logger.v("Updating game 2");

        // Returns the number of rows changed: 0 when no stored game has this id, otherwise 1.
        return db.update(TABLE_GAME, values, KEY_ID + " = ?",
                new String[] { String.valueOf(game.id) });
    }

    public void deleteGame(Game game) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GAME, KEY_ID + " = ?",
                new String[] { String.valueOf(game.id) });
        db.close();
    }

    public int getWordsCount(String languageCode) {
        // Counts by fetching every row of the language's table and taking the cursor's count.
        String countQuery = "SELECT  * FROM " + TABLE_WORDS.get(languageCode);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public boolean checkWord(String word, String languageCode) {
        logger.i("Language code: " + languageCode);
        // A linear, case-sensitive exact match over the cached list for the language.
        for (String wordInList : allStringWords.get(languageCode)) {
            if (wordInList.equals(word)) {
                return true;
            }
        }
        return false;
    }
	
	public boolean checkGame(long gameId) {
        // The numeric id is concatenated directly into the SQL, so no quoting is needed.
        String countQuery = "SELECT 1 FROM " + TABLE_GAME + " WHERE " + KEY_ID + " = " + gameId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    public String generateSeed(String languageCode) {
        String countQuery = "SELECT  * FROM " + TABLE_WORDS.get(languageCode) + " WHERE " + KEY_POSSIBILITIES + " > " + Constants.POSSIBILITIES_THRESHOLD;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        Random random = new Random();
        // Picks a uniformly random qualifying row; Random.nextInt needs a positive bound, so at
        // least one word must pass the threshold.
        cursor.moveToPosition(random.nextInt(cursor.getCount()));
        String seed = cursor.getString(1);
        cursor.close();
        return seed;
    }

    public boolean generateAnswer(Game game) {
        String word;
        // With no history there is no previous word to answer, so the game is left unchanged.
        if (game.history == null || game.history.size() == 0) {
            return false;
        }
        // Index 0 is the most recent word, since answers are added at the front below; the id and
        // count are 0 because only isEquivalentToWord is used.
        Word lastWord = new Word(0, game.history.get(0), 0);
        List<String> allEquivalentWords = new ArrayList<>();

        for (String wordInList : allStringWords.get(game.languageCode)) {
            if (lastWord.isEquivalentToWord(wordInList)) {
                // Skips any word already played in this game.
                if (!game.history.contains(wordInList)) {
                    allEquivalentWords.add(wordInList);
                }
            }
        }

        Random random = new Random();
        int count = allEquivalentWords.size();
        // Returns false without changing the game when no unused equivalent word exists.
        if (count == 0) {
            return false;
        }

        word = allEquivalentWords.get(random.nextInt(count));
        // game.history is replaced by a new list. Anyone still holding the old list will not see
        // the added word.
        LinkedList<String> history = new LinkedList<>(game.history);
        history.addFirst(word);
        game.history = history;

        return true;
    }
}
