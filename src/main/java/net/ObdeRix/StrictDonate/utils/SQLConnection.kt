/*
 * Holds one shared JDBC connection for the plugin, to MySQL when it can be reached and otherwise
 * to a local SQLite file, and runs parameterized statements on it. connect makes the MySQL attempt
 * on a single-thread executor, creates the two tables and records the access time; getConnection
 * reopens a MySQL connection idle longer than five minutes. The execute and query helpers all bind
 * arguments through prepareStatement and run either on the calling thread or as Bukkit async
 * tasks. connect must succeed before any helper runs, since prepareStatement dereferences the
 * connection directly; disconnect closes it and stops the executor.
 */
package net.ObdeRix.StrictDonate.utils

import net.ObdeRix.StrictDonate.Main
import org.bukkit.Bukkit
import org.bukkit.configuration.file.FileConfiguration
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object SQLConnection {

    /**
     * After disconnect this executor accepts no new tasks.
     */
    fun getExecutor(): ExecutorService {
        return executor
    }

    /**
     * Receives the open ResultSet of a query; an SQLException it throws is caught and logged by
     * executeQuerySync.
     */
    fun interface QueryInvoker
    {

        @Throws(SQLException::class)
        fun run(resultSet: ResultSet)
    }

    /**
     * Called on the async thread after an executeAsync statement has run without an SQLException.
     */
    interface ExecuteInvoker
    {

        fun run()
    }

    private var instance: SQLConnection? = null

    @Synchronized
    fun getInstance(): SQLConnection {

        // The field only ever caches this object itself, so every call returns the same reference.
        if (instance == null) {
            instance = this
        }
        return instance!!
    }

    /**
     * Five minutes, 300000 ms; getConnection reopens a MySQL connection idle longer than this.
     */
    private val expirationTime = TimeUnit.MINUTES.toMillis(5L)
    /**
     * Epoch milliseconds of the last connect or getConnection; volatile so a write on one thread
     * is seen by others.
     */
    @Volatile
    private var lastAccess: Long = 0L
    private var connection: Connection? = null
    /**
     * Selects the table DDL and turns off the idle-expiry check in getConnection.
     */
    private var sqlite: Boolean = false
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * Does nothing if an open connection already exists. Waits up to 100 seconds for MySQL. On
     * failure or timeout it falls back to SQLite, and tables are created either way. An interrupt
     * or execution error leaves no connection.
     */
    fun connect() {

        // An open connection is reused; a closed or missing one leads to a fresh attempt.
        if (connection != null && !connection!!.isClosed) return

        // The MySQL attempt runs on the executor so the wait below can time out; an SQLException
        // becomes false rather than an exception.
        val future = executor.submit(Callable {
            try {
                connectToMySQL()
                true
            } catch (ignored: SQLException) {
                false
            }
        })

        try {
            // Blocks the calling thread for up to 100 seconds.
            val connected = future.get(100, TimeUnit.SECONDS)

            if (connected != null && connected) {
                initializeTables()
                lastAccess = System.currentTimeMillis()
                Bukkit.getLogger().info("Database connection established successfully!")
            } else {
                connectToSQLite()
                initializeTables()
                Bukkit.getLogger().severe("Failed to connect to MySQL, switching to SQLite")
            }

        } catch (e: TimeoutException) {
            Bukkit.getLogger().severe("Failed to connect to MySQL within 10 seconds, switching to SQLite: " + e.message)
            connectToSQLite()
            initializeTables()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }

    private fun connectToMySQL() {
        val config: FileConfiguration = Main.instance.config
        connection = DriverManager.getConnection("jdbc:mysql://" + config.getString("database.connection.host") + ":" + config.getInt("database.connection.port") + "/" + config.getString("database.connection.database") + "?useUnicode=true&characterEncoding=UTF-8&autoReconnect=true&maxReconnects=1&user=" + config.getString("database.connection.user") + "&password=" + config.getString("database.connection.password"))
        // Set only after the connection opens, so a failed attempt leaves the flag unchanged.
        sqlite = false
    }

    private fun connectToSQLite() {
        try {
            // The flag is set before opening, so a failed SQLite open still selects SQLite DDL;
            // the failure is only logged and connection keeps its previous value.
            sqlite = true
            connection = DriverManager.getConnection("jdbc:sqlite://" + Main.instance.dataFolder.absolutePath + "/users.db")
        } catch (e: SQLException) {
            Bukkit.getLogger().severe("Failed to connect to SQLite: " + e.message)
        }
    }

    private fun initializeTables() {
        // Both forms make player unique; the MySQL form adds a named key and a utf8 charset, which
        // the SQLite form omits.
        val createDonateTopTable = if (sqlite)
            "CREATE TABLE IF NOT EXISTS `donatetop_data` (`player` varchar(16) NOT NULL UNIQUE, `sum` BIGINT NOT NULL, UNIQUE (`player`))"
        else
            "CREATE TABLE IF NOT EXISTS `donatetop_data` (`player` varchar(16) NOT NULL UNIQUE, `sum` BIGINT NOT NULL, UNIQUE KEY `unique` (`player`)) DEFAULT CHARSET=utf8"

        val createLastDonateTable = if (sqlite)
            "CREATE TABLE IF NOT EXISTS `last_donate` (`title` varchar(255) NOT NULL UNIQUE, UNIQUE (`title`))"
        else
            "CREATE TABLE IF NOT EXISTS `last_donate` (`title` varchar(255) NOT NULL UNIQUE, UNIQUE KEY `unique_name` (`title`)) DEFAULT CHARSET=utf8"

        // Runs on the calling thread; a failure is logged by executeSync and does not stop the
        // second table from being created.
        executeSync(createDonateTopTable)
        executeSync(createLastDonateTable)
    }

    /**
     * The statement closes with the returned ResultSet, which the caller owns. Returns null on SQL
     * error.
     */
    fun getResult(query: String, vararg args: Any): ResultSet? {
        return try {
            val preparedStatement = prepareStatement(query, *args)
            preparedStatement.closeOnCompletion()
            preparedStatement.executeQuery()
        } catch (e: SQLException) {
            Bukkit.getLogger().severe("Error executing query: " + e.message)
            null
        }
    }

    /**
     * Runs on a Bukkit async thread; run.run is called only if preparing and executing did not
     * throw.
     */
    fun executeAsync(query: String, run: ExecuteInvoker, vararg args: Any) {
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            try {
                val preparedStatement = prepareStatement(query, *args)
                preparedStatement.use { it.execute() }
                run.run()
            } catch (e: SQLException) {
                Bukkit.getLogger().severe("Error executing query asynchronously: " + e.message)
            }
        })
    }

    /**
     * Blocks the calling thread; errors are logged, not thrown.
     */
    fun executeSync(query: String, vararg args: Any) {
        try {
            val preparedStatement = prepareStatement(query, *args)
            preparedStatement.use { it.execute() }
        } catch (e: SQLException) {
            Bukkit.getLogger().severe("Error executing query synchronously: " + e.message)
        }
    }

    fun executeQueryAsync(query: String, run: QueryInvoker, vararg args: Any) {
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            // The ResultSet lives only inside executeQuerySync, so run must finish with it there.
            executeQuerySync(query, run, *args)
        })
    }

    fun executeQuerySync(query: String, run: QueryInvoker, vararg args: Any) {
        try {
            // use closes the statement, and with it the ResultSet, once run returns, so run must
            // not keep the set.
            prepareStatement(query, *args).use { preparedStatement ->
                val set = preparedStatement.executeQuery()
                run.run(set)
            }
        } catch (e: SQLException) {
            Bukkit.getLogger().severe("Error executing query synchronously with result return: " + e.message)
        }
    }

    /**
     * Binds args to the placeholders in order from JDBC index 1: with args ("abc", 10), "abc"
     * fills the first ? and 10 the second.
     */
    private fun prepareStatement(query: String, vararg args: Any): PreparedStatement {
        val preparedStatement = connection!!.prepareStatement(query)
        args.forEachIndexed { index, arg ->
            preparedStatement.setObject(index + 1, arg)
        }
        return preparedStatement
    }

    @Throws(SQLException::class)
    fun getConnection(): Connection {
        if (connection != null && !connection!!.isClosed) {
            // Only MySQL expires: last access at t and a call at t plus six minutes closes the
            // connection and reconnects; SQLite is never expired here.
            if (!sqlite && System.currentTimeMillis() - lastAccess > expirationTime) {
                connection!!.close()
                connect()
            }
        } else {
            connect()
        }
        // Each call restarts the idle timer.
        lastAccess = System.currentTimeMillis()
        return connection!!
    }

    fun disconnect() {
        try {
            if (connection != null && !connection!!.isClosed) {
                connection!!.close()
            }
        } catch (e: SQLException) {
            Bukkit.getLogger().severe("Error disconnecting from database: " + e.message)
        } finally {
            // Runs even when close fails; afterwards connect cannot run again because the executor
            // rejects new tasks.
            executor.shutdown()
        }
    }

}
