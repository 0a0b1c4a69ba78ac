/*
 * Runs a text-console dialog that collects database connection settings and then test-connects
 * with them over JDBC. captureDbDriversAndSchema runs first and fixes the driver class, JDBC URL
 * prefix, dialect, an optional Oracle schema and a URL hint. After the "Other DB" choice,
 * captureDialectAndDriver supplies the dialect and driver typed by hand. captureUrlUserPassword
 * reads the rest of the URL, the user and the password. The one-argument startTest reads
 * everything back from the public db fields, so the capture steps must have run before it, and
 * each capture method also returns its values in a map keyed by the int constants.
 */
package com.evvavel.installer.components;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.evvavel.installer.data.DatabasesParameters;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TWConsoleManager {
   private Console console = null;
   /**
    * Set in captureDbDriversAndSchema for every listed database except Other DB;
    * captureUrlUserPassword adds it to the URL prompt only when it is not empty.
    */
   private String dbUrlFormat = "";
   //Map keys
   public final int JDBC_KEY = 0;
   /**
    * The database choice fills JDBC_KEY, ORA_SCHEMA_KEY, DIALECT_KEY and DRIVER_KEY;
    * captureDialectAndDriver fills DIALECT_KEY and DRIVER_KEY; captureUrlUserPassword fills URL,
    * USER and PSWD. The values 0 to 6 never clash.
    */
   public final int ORA_SCHEMA_KEY = 1;
   public final int DIALECT_KEY = 2;
   public final int URL = 3;
   public final int USER = 4;
   public final int PSWD = 5;
   public final int DRIVER_KEY = 6;
   /**
    * Latest captured values; the one-argument startTest passes them on and puts dbJdbc in front of
    * dbUrl.
    */
   public String dbUrl = "";
   public String dbJdbc= "";
   public String dbOraSchema = "";
   public String dbDriver = "";
   public String dbDialect = "";
   public String dbUser = "";
   public String dbPswd= "";
   /**
    * True only after Other DB was chosen in the latest captureDbDriversAndSchema call, and in that
    * case the call returns an empty map.
    */
   public boolean isCustomDataBase = false;

   public TWConsoleManager (Console inConsole) {
      this.console = inConsole;
   }

   public Map<Integer, String> captureDbDriversAndSchema (String message) throws UserCanceledException {
      String driver = "";
      String jdbcDri = "";
      String schema = "";
      String dialect = "";
      // Index 0 (HSQL) is preselected, and because allowNoSelection is false the user has to pick
      // an option.
      int defaultValues = 0;
      boolean oneLinePerOption = true;
      boolean allowNoSelection = false;
      String[] databasesDescriptions = {"HSQL", "MySql", "MySql 5+", "PostgreSQL", "Ingres", "SQL Server", "Oracle", "Other DB"};
      String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8"};
      // set again on each choice, so a standard database after "Other DB" asks no driver
      isCustomDataBase = false;
      int userChoice = console.askOption(message, databasesDescriptions, keys, defaultValues, allowNoSelection, oneLinePerOption);
      switch(userChoice) {
         case 0:
            driver = DatabasesParameters.HSQL_DRIVER_NAME;
            jdbcDri = "jdbc:hsqldb:";
            dialect = "org.hibernate.dialect.HSQL172PlusDialect";
            dbUrlFormat = "[absolute path to a data directory]";
            break;
         case 1:
            driver = DatabasesParameters.MYSQL_DRIVER_NAME;
            jdbcDri = "jdbc:mySql://";
            dialect = "org.hibernate.dialect.MySQLDialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]";
            break;
         case 2:
            driver = DatabasesParameters.MYSQL5_DRIVER_NAME;
            jdbcDri = "jdbc:mySql://";
            dialect = "org.hibernate.dialect.MySQL5Dialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]";

            break;
         case 3:
            driver = DatabasesParameters.POSTGRESQL_DRIVER_NAME;
            jdbcDri = "jdbc:postgresql://";
            dialect = "org.hibernate.dialect.PostgreSQLDialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]";
            break;
         case 4:
            driver = "ca.ingres.jdbc.IngresDriver";
            jdbcDri = "jdbc:ingres://";
            dialect = "org.hibernate.dialect.IngresDialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]:II7/[YOUR_DB_NAME_HERE]";
            break;
         case 5:
            driver = DatabasesParameters.SQLSERVER_DRIVER_NAME;
            jdbcDri = "jdbc:jtds:sqlserver://";
            dialect = "org.hibernate.dialect.SQLServerUnicodeDialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]/[YOUR_DB_NAME_HERE]";
            break;
         case 6:
            driver = DatabasesParameters.ORACLE_DRIVER_NAME;
            jdbcDri = "jdbc:oracle:thin:@";
            dialect = "org.hibernate.dialect.Oracle9Dialect";
            dbUrlFormat = "[YOUR_SERVER_NAME_HERE]:1521:[YOUR_SID_NAME_HERE]";
            // Only Oracle asks for a schema; for every other choice the schema stays an empty
            // string.
            console.println("Type oracle Shema name: ");
            schema = console.readLine();
            break;
         case 7:
            jdbcDri = "OTHER";
            isCustomDataBase = true;
            break;
         // An index outside 0..7 leaves every value empty and isCustomDataBase false, so the map
         // holds four empty strings.
         default:
            break;
      }
      // Copied into the fields for startTest(String). For "Other DB" this leaves dbJdbc as "OTHER"
      // and the driver and dialect empty until captureDialectAndDriver sets them.
      dbJdbc = jdbcDri;
      dbOraSchema = schema;
      dbDialect = dialect;
      dbDriver = driver;
      Map<Integer, String> values = new HashMap<Integer, String>();
      // For Other DB the map stays empty, and the driver and dialect come from
      // captureDialectAndDriver instead.
      if (!isCustomDataBase) {
         values.put(DRIVER_KEY, driver);
         values.put(JDBC_KEY, jdbcDri);
         values.put(ORA_SCHEMA_KEY, schema);
         values.put(DIALECT_KEY, dialect);
      }
      return values;
   }

   /**
    * Asks for a dialect and a driver class. The driver is stored in dbDriver and under DRIVER_KEY,
    * and dbJdbc is emptied, so the URL typed next is the whole URL.
    */
   public Map<Integer, String> captureDialectAndDriver (String dialectMessage, String driverMessage) throws UserCanceledException {
      String dialect = "";
      String driver = "";
      console.println(dialectMessage);
      dialect = console.readLine();
      console.println(driverMessage);
      driver = console.readLine();
      dbDialect = dialect;
      dbDriver = driver;
      dbJdbc = "";

      Map<Integer, String> diaAndDri = new HashMap<Integer, String>();
      diaAndDri.put(DIALECT_KEY, dialect);
      diaAndDri.put(DRIVER_KEY, driver);
      return diaAndDri;
   }

   public Map<Integer, String> captureUrlUserPassword (String urlMessage, String userMessage, String pswdMessage) throws UserCanceledException {
      String url = "";
      String user = "";
      String pswd = "";
      // After HSQL, for example, the prompt ends with the data-directory hint.
      if (dbUrlFormat != null && !dbUrlFormat.equalsIgnoreCase(""))
         urlMessage = urlMessage + "\n" + "Type server url in format: " + dbUrlFormat;
      console.println(urlMessage);
      url = console.readLine();
      console.println(userMessage);
      user = console.readLine();
      console.println(pswdMessage);
      pswd = console.readLine();
      Map<Integer, String> urlUserPassword = new HashMap<Integer, String>();
      urlUserPassword.put(URL, url);
      urlUserPassword.put(USER, user);
      urlUserPassword.put(PSWD, pswd);
      dbUser = user;
      dbPswd = pswd;
      dbUrl = url;
      return urlUserPassword;
   }


   /**
    * Tests with the values stored by the capture methods; any field not yet set is still an empty
    * string.
    */
   public boolean startTest(String testMessage) throws UserCanceledException {
      return startTest(testMessage, dbUrl, dbJdbc, dbUser, dbPswd, dbDriver, dbDialect);
   }

   /**
    * Prints the settings and asks OK/Cancel. On OK it loads the driver class, then opens one
    * connection and closes it. It returns false on cancel and on any driver, connect or close
    * failure.
    */
   public boolean startTest(String testMessage, String url, String jdbc, String user, String pswd, String driver, String dialect) throws UserCanceledException {
      boolean testResult = true;
      String resultUrl = jdbc + url;
      console.println("Driver: "+driver);
      console.println("Dialect: "+dialect);
      console.println("Database Url: "+resultUrl);
      console.println("User: "+user);
      console.println("Pswd: "+pswd);
      console.println();
      testResult = console.askOkCancel(testMessage);
      if (testResult) {
         Connection conn = null;
         try {
            // The connection attempt below still runs after a failed load, so both error messages
            // can appear.
            Class.forName(driver);
         }catch(java.lang.ClassNotFoundException e){
            console.println("Driver class incorrect");
            testResult = false;
         }
         try {
            // For HSQL URLs ;shutdown=true is added once, so the database shuts down when its last
            // connection closes. jdbc:hsqldb:/data/tw becomes jdbc:hsqldb:/data/tw;shutdown=true,
            // and a URL that already holds it stays as it is.
            if (resultUrl != null && resultUrl.indexOf("hsqldb") > -1 &&
               resultUrl.indexOf(";shutdown=true") == -1) {
               resultUrl = resultUrl + ";shutdown=true";
            }
            conn =
               DriverManager.getConnection(resultUrl, user, pswd);
         } catch (SQLException e) {
            console.println("Cannot connect to database: '" + resultUrl +
                  "'\n" + "User:'" + user + "'\n" + "Password:'" + pswd +
                  "'.\n" + "Cause of error: '" + e.getMessage() + "'\n");
            testResult = false;
         }
         // conn stays null when getConnection throws, so only a connection that was opened is
         // closed.
         if (conn != null) {
            try {
               conn.close();
            } catch (SQLException sqle) {
               console.println("Impossible to close connection..." +
               "Cause of error: '" + sqle.getMessage() + "'\n");
               testResult = false;
            }
         }
     }
         return testResult;
   }
}
