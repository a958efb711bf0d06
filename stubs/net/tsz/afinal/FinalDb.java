// Stand-in for afinal's FinalDb (no registry serves afinal): only what this app calls.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A small SQLite object store. Each entity class has a table (its @Table name, else the class
 * name with '.' turned into '_'), created on first use, with a column per non-static,
 * non-transient field of type String, int, long, boolean, double or float (boxed too). The
 * field marked @Id, else the field named id, is the primary key; an int or long key is generated
 * by the database.
 */
public class FinalDb {

	private static final String DB_NAME = "afinal.db";

	private static FinalDb instance;

	private final Context app;
	private final SQLiteDatabase db;
	private final Map<Class<?>, Mapping> mappings = new HashMap<Class<?>, Mapping>();

	private FinalDb(Context context) {
		app = context.getApplicationContext();
		db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/** One database per application. */
	public static synchronized FinalDb create(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new FinalDb(context);
		}
		return instance;
	}

	/** Inserts the object; a generated id is set back into it. */
	public void save(Object entity) {
		Mapping m = mapping(entity.getClass());
		ContentValues values = m.values(entity);
		if (!m.autoId) {
			put(values, m.idColumn, m.id, entity);
		}
		long rowId = db.insert(m.table, null, values);
		// Setting the generated id back into the object is what afinal's saveBindId does; afinal's
		// save leaves the object's id untouched.
		if (m.autoId && rowId != -1) {
			try {
				if (m.id.getType() == int.class || m.id.getType() == Integer.class) {
					m.id.set(entity, (int) rowId);
				} else {
					m.id.set(entity, rowId);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Writes every column of the row whose id is the object's id. */
	public void update(Object entity) {
		Mapping m = mapping(entity.getClass());
		db.update(m.table, m.values(entity), "\"" + m.idColumn + "\"=?", new String[] { m.idValue(entity) });
	}

	/** Deletes the row whose id is the object's id. */
	public void delete(Object entity) {
		Mapping m = mapping(entity.getClass());
		db.delete(m.table, "\"" + m.idColumn + "\"=?", new String[] { m.idValue(entity) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	/** where is an SQL condition, with ? for each of args. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
		Mapping m = mapping(clazz);
		List<T> list = new ArrayList<T>();
		// The args arrays of findAllByWhere and deleteByWhere exist only in this stub; afinal's
		// versions take just the where string.
		Cursor cursor = db.query(m.table, null, where, args.length == 0 ? null : args, null, null, null);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				m.read(cursor, entity);
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** where is an SQL condition, with ? for each of args. */
	public void deleteByWhere(Class<?> clazz, String where, String... args) {
		Mapping m = mapping(clazz);
		// As in findAllByWhere, binding args here is an addition of this stub; afinal's
		// deleteByWhere takes only the where string.
		db.delete(m.table, where, args.length == 0 ? null : args);
	}

	private synchronized Mapping mapping(Class<?> clazz) {
		Mapping m = mappings.get(clazz);
		if (m == null) {
			m = new Mapping(clazz);
			db.execSQL(m.createSql());
			mappings.put(clazz, m);
		}
		return m;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		// Any other field type, such as java.util.Date, char, short or byte, gets no column in
		// this stub, though afinal stores those too.
		return null;
	}

	private static void put(ContentValues values, String name, Field field, Object entity) {
		Object value;
		try {
			value = field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(name, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double) {
			values.put(name, (Double) value);
		} else {
			values.put(name, (Float) value);
		}
	}

	private static class Mapping {
		final String table;
		final Field id;
		final String idColumn;
		final boolean autoId;
		final List<Field> columns = new ArrayList<Field>();

		Mapping(Class<?> clazz) {
			Table t = clazz.getAnnotation(Table.class);
			table = t != null ? t.name() : clazz.getName().replace('.', '_');
			List<Field> fields = new ArrayList<Field>();
			Field idField = null;
			for (Field f : clazz.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
				}
			}
			for (Field f : fields) {
				// Only @Id or a field named id becomes the key in this stub; afinal also takes a
				// field named _id.
				if (idField == null && f.getName().equals("id")) {
					idField = f;
				} else if (f != idField) {
					columns.add(f);
				}
			}
			if (idField == null) {
				throw new IllegalArgumentException(clazz.getName() + " has no id field");
			}
			id = idField;
			Id key = id.getAnnotation(Id.class);
			idColumn = key != null && key.column().length() > 0 ? key.column() : id.getName();
			Class<?> type = id.getType();
			autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (\"")
					.append(idColumn).append("\" ").append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
			for (Field f : columns) {
				sb.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
			}
			return sb.append(')').toString();
		}

		ContentValues values(Object entity) {
			ContentValues values = new ContentValues();
			for (Field f : columns) {
				put(values, f.getName(), f, entity);
			}
			return values;
		}

		String idValue(Object entity) {
			try {
				return String.valueOf(id.get(entity));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void read(Cursor cursor, Object entity) throws IllegalAccessException {
			for (Field f : columns) {
				read(cursor, cursor.getColumnIndex(f.getName()), f, entity);
			}
			read(cursor, cursor.getColumnIndex(idColumn), id, entity);
		}

		private static void read(Cursor cursor, int index, Field f, Object entity) throws IllegalAccessException {
			if (index != -1) {
				Class<?> type = f.getType();
				if (cursor.isNull(index)) {
					if (!type.isPrimitive()) {
						f.set(entity, null);
					}
				} else if (type == String.class) {
					f.set(entity, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					f.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					f.set(entity, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(entity, cursor.getInt(index) != 0);
				} else if (type == double.class || type == Double.class) {
					f.set(entity, cursor.getDouble(index));
				} else {
					f.set(entity, cursor.getFloat(index));
				}
			}
		}
	}
}
