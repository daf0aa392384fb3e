/*
 * Extension functions that read and write `Column` values on Android `Cursor` and `ContentValues`,
 * and wrap StorIO3 SQLite operations as blocking calls or RxJava `Single`/`Flowable` streams. The
 * cursor getters look each column up by `Column.name` and turn SQL NULL or any exception into
 * null. Their `!!` variants throw instead. Lists are stored as comma-joined strings by the
 * `put*List` writers and split back by the `*List` readers. The `obj` infix adapters feed the
 * StorIO builder chains that the `StorIOSQLite` helpers prepare and then run blocking or
 * reactively.
 */
package com.misaren.extensions

import android.content.ContentValues
import android.database.Cursor
import com.misaren.datamodel.DbModel
import com.misaren.db.Column
import com.pushtorefresh.storio3.Optional
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResult
import com.pushtorefresh.storio3.sqlite.operations.delete.DeleteResults
import com.pushtorefresh.storio3.sqlite.operations.delete.PreparedDelete
import com.pushtorefresh.storio3.sqlite.operations.delete.PreparedDeleteObject
import com.pushtorefresh.storio3.sqlite.operations.get.PreparedGet
import com.pushtorefresh.storio3.sqlite.operations.get.PreparedGetObject
import com.pushtorefresh.storio3.sqlite.operations.put.PreparedPut
import com.pushtorefresh.storio3.sqlite.operations.put.PreparedPutObject
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.pushtorefresh.storio3.sqlite.operations.put.PutResults
import com.pushtorefresh.storio3.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio3.sqlite.queries.Query
import com.pushtorefresh.storio3.sqlite.queries.RawQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

// ------------------------------------- Column getters for Cursor ----------------------------------------------------------------------

fun Cursor.isNull(column: Column) = this.isNull(column.name)

/**
 * `getColumnIndex` yields -1 for an absent column; the `OrNull` getters below catch whatever the
 * cursor then throws and return null.
 */
fun Cursor.isNull(columnName: String) = this.isNull(this.getColumnIndex(columnName))

// loose integer-boolean conversion. SQLite has no boolean type, so booleans are stored as integers.
// Here we interpret any non-1 values, including null, as false
fun Cursor.booleanOrNull(column: Column): Boolean? {
    // Only an integer 1 becomes true. For example 0, 5 or SQL NULL all give false, because
    // `intOrNull` returns null rather than throwing for NULL or a missing column.
    return try {
        val colId = this.intOrNull(column)
        colId != null && this.intOrNull(column) == 1
    } catch (e: Exception) {
        null
    }
}

/**
 * Checks SQL NULL first so a NULL cell gives null instead of whatever `getInt` returns for it. Any
 * exception, such as an unconvertible value, also gives null.
 */
fun Cursor.intOrNull(column: Column): Int? {
    return try {
        if (!isNull(column)) this.getInt(this.getColumnIndex(column.name)) else null
    } catch (e: Exception) {
        null
    }
}

/**
 * Same NULL and exception handling as `intOrNull`, reading through `getLong`.
 */
fun Cursor.longOrNull(column: Column): Long? {
    return try {
        if (!isNull(column)) this.getLong(this.getColumnIndex(column.name)) else null
    } catch (e: Exception) {
        null
    }
}

/**
 * Same NULL and exception handling as `intOrNull`, reading through `getString`.
 */
fun Cursor.stringOrNull(column: Column): String? {
    return try {
        if (!isNull(column)) this.getString(this.getColumnIndex(column.name)) else null
    } catch (e: Exception) {
        null
    }
}

/**
 * Throws `NullPointerException` when the cell is NULL, the column is absent or reading fails,
 * since `longOrNull` folds all of these into null.
 */
fun Cursor.long_(column: Column): Long {
    return this.longOrNull(column)!!
}

/**
 * Stricter than `booleanOrNull`: NULL throws, 1 is true and any other integer is false.
 */
fun Cursor.boolean_(column: Column): Boolean {
    return this.intOrNull(column)!! == 1
}

/**
 * Throws on NULL, a missing column or a read failure.
 */
fun Cursor.string(column: Column) = this.stringOrNull(column)!!

/**
 * NULL gives null and an empty string gives an empty list. For example "3,14,7" gives [3, 14, 7].
 * A non-numeric piece such as " 2" throws `NumberFormatException`, which is not caught here.
 */
fun Cursor.longList(column: Column): List<Long>? = this.stringOrNull(column)?.let {
    if (it.isEmpty()) {
        emptyList()
    } else {
        it.splitToSequence(",").map { it.toLong() }.toList()
    }
}

/**
 * Splits on every comma, so "a,,b" gives ["a", "", "b"]. A string that itself held a comma comes
 * back as two entries.
 */
fun Cursor.stringList(column: Column): List<String>? = this.stringOrNull(column)?.let {
    if (it.isEmpty()) {
        emptyList()
    } else {
        it.splitToSequence(",").toList()
    }
}

fun ContentValues.put(column: Column, value: String?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Boolean?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Int?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Long?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Date?) {
    // Stores the date as epoch milliseconds through `Date.time`; a null date stays NULL.
    put(column.name, value?.time)
}

/**
 * [1, 2, 3] becomes "1,2,3". An empty list becomes "", which `longList` reads back as an empty
 * list. Null stays NULL.
 */
fun ContentValues.putLongList(column: Column, value: List<Long>?) {
    put(column.name, value?.joinToString(","))
}

fun ContentValues.putStringList(column: Column, value: List<String>?) {
    put(column.name, value?.joinToString(","))
}

/**
 * `object` is a Kotlin keyword, so these infix wrappers let callers write `get() obj cls` without
 * backticks.
 */
infix fun <T : DbModel> PreparedGet.Builder.obj(type: Class<T>): PreparedGetObject.Builder<T> = `object`(type)

infix fun <T : DbModel> PreparedPut.Builder.obj(obj: T): PreparedPutObject.Builder<T> = `object`(obj)

infix fun <T : DbModel> PreparedDelete.Builder.obj(obj: T): PreparedDeleteObject.Builder<T> = `object`(obj)

// ---------------------------------------------------- Blocking and reactive operations --------------------------------------------------------------------
fun StorIOSQLite.putBlocking(obj: DbModel): PutResult = put().obj(obj).prepare().executeAsBlocking()

/**
 * Any failure is re-emitted as a `PutException` carrying the object and the cause; the blocking
 * variant throws the original exception.
 */
fun StorIOSQLite.putAsSingle(obj: DbModel): Single<PutResult> = put().obj(obj).prepare().asRxSingle().onErrorResumeNext { Single.error(PutException(obj, it)) }

fun <T : DbModel> StorIOSQLite.putListBlocking(list: List<T>): PutResults<T> = put().objects(list).prepare().executeAsBlocking()

fun <T : DbModel> StorIOSQLite.putListAsSingle(list: List<T>): Single<PutResults<T>> = put().objects(list).prepare().asRxSingle().onErrorResumeNext { Single.error(PutException(list, it)) }
/**
 * With LATEST backpressure, a slow subscriber sees only the newest result.
 */
fun <T : DbModel> StorIOSQLite.putListAsFlowable(list: List<T>): Flowable<PutResults<T>> = put().objects(list).prepare().asRxFlowable(BackpressureStrategy.LATEST).onErrorResumeNext { error: Throwable -> Flowable.error(PutException(list, error)) }

fun <T : DbModel> StorIOSQLite.getBlocking(cls: Class<T>, query: Query) = get().obj(cls).withQuery(query).prepare().executeAsBlocking()

fun <T : DbModel> StorIOSQLite.getBlocking(cls: Class<T>, query: RawQuery) = get().obj(cls).withQuery(query).prepare().executeAsBlocking()


/**
 * The `moveToFirst` result is ignored, so `block` also runs on an empty cursor and must check for
 * that itself. The cursor is closed when `block` returns, so `block` must not keep it.
 */
fun StorIOSQLite.useCursorBlocking(query: Query, block: (Cursor) -> Unit) {
    get().cursor().withQuery(query).prepare().executeAsBlocking()!!.use {
        it.moveToFirst()
        block.invoke(it)
    }
}

/**
 * Nothing runs until the `Single` is subscribed, and then it runs on the subscribing thread. If
 * `block` throws, `setTransactionSuccessful` is skipped, so `endTransaction` rolls the work back.
 * The exception is printed and rethrown as the `Single`'s error.
 */
fun StorIOSQLite.doInTransaction(block: () -> Unit): Single<Unit> {
    return Single.fromCallable {
        lowLevel().beginTransaction()
        try {
            block()
            lowLevel().setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            lowLevel().endTransaction()
        }
    }
}

/**
 * The `!!` makes a null result throw instead of returning an empty list.
 */
fun <T : DbModel> StorIOSQLite.getListBlocking(cls: Class<T>, query: Query) = get().listOfObjects(cls).withQuery(query).prepare().executeAsBlocking()!!

fun <T : DbModel> StorIOSQLite.getListBlocking(cls: Class<T>, query: RawQuery) = get().listOfObjects(cls).withQuery(query).prepare().executeAsBlocking()!!

fun <T : DbModel> StorIOSQLite.getAsFlowable(cls: Class<T>, query: Query): Flowable<Optional<T>> = get().obj(cls).withQuery(query).prepare().asRxFlowable(BackpressureStrategy.LATEST)

fun <T : DbModel> StorIOSQLite.getAsSingle(cls: Class<T>, query: Query): Single<Optional<T>> = get().obj(cls).withQuery(query).prepare().asRxSingle()

fun <T : DbModel> StorIOSQLite.getListAsFlowable(cls: Class<T>, query: Query): Flowable<List<T>> = get().listOfObjects(cls).withQuery(query).prepare().asRxFlowable(BackpressureStrategy.LATEST)

fun <T : DbModel> StorIOSQLite.getListAsFlowable(cls: Class<T>, query: RawQuery): Flowable<List<T>> = get().listOfObjects(cls).withQuery(query).prepare().asRxFlowable(BackpressureStrategy.LATEST)

fun <T : DbModel> StorIOSQLite.getListAsSingle(cls: Class<T>, query: Query): Single<List<T>> = get().listOfObjects(cls).withQuery(query).prepare().asRxSingle()

fun <T : DbModel> StorIOSQLite.getListAsSingle(cls: Class<T>, query: RawQuery): Single<List<T>> = get().listOfObjects(cls).withQuery(query).prepare().asRxSingle()

fun StorIOSQLite.deleteBlocking(obj: DbModel): DeleteResult = delete().obj(obj).prepare().executeAsBlocking()
fun StorIOSQLite.deleteBlocking(query: DeleteQuery): DeleteResult = delete().byQuery(query).prepare().executeAsBlocking()

fun StorIOSQLite.deleteAsSingle(query: DeleteQuery): Single<DeleteResult> = delete().byQuery(query).prepare().asRxSingle()

fun StorIOSQLite.deleteAsSingle(obj: DbModel): Single<DeleteResult> = delete().obj(obj).prepare().asRxSingle()

fun <T> StorIOSQLite.deleteListAsSingle(list: List<T>): Single<DeleteResults<T>> = delete().objects(list).prepare().asRxSingle()

fun <T> StorIOSQLite.deleteListBlocking(list: List<T>): DeleteResults<T> = delete().objects(list).prepare().executeAsBlocking()

/**
 * Counts the rows matched by `query`; a null result throws.
 */
fun StorIOSQLite.countBlocking(query: Query): Int = get().numberOfResults().withQuery(query).prepare().executeAsBlocking()!!

fun StorIOSQLite.countAsFlowable(query: Query): Flowable<Int> = get().numberOfResults().withQuery(query).prepare().asRxFlowable(BackpressureStrategy.LATEST)

/**
 * An empty `Optional` ends the stream with an error instead of emitting a value, so subscribers
 * never receive null.
 */
fun <T> Flowable<Optional<T>>.errorOnNull(): Flowable<T> = flatMap {
    if (it.isPresent) Flowable.just(it.get()) else Flowable.error(RuntimeException("Invalid null value!"))
}
