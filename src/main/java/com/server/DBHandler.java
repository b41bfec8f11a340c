/*
 * Looks up a row in the credentials table that matches both a username and a password, using JDBC
 * prepared statements. LogInProcedure reports whether such a row exists. SendData returns three
 * columns of that row joined by colons. Each call opens its own connection and closes it in
 * finally.
 */
package com.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBHandler {

	// Database URL and credentials
    static String dbURL = "jdbc:mysql://localhost:3306/mybank";
    static String dbUsername = "root";
    static String dbPassword = "YOUR_DB_PASSWORD";
	
    public static boolean LogInProcedure(String username, String password) {
    	    Connection dbCon = null;
    	    PreparedStatement stmt = null;
    	    ResultSet rs = null;
    	    // Placeholders are bound by position: index 1 is the password and index 2 is the
    	    // username.
    	    String query = "select * from credentials where password = ? AND username = ?";
    	    try {
    	      dbCon = DriverManager.getConnection(dbURL, dbUsername, dbPassword);
    	      System.out.println("Connected\n");
    	      stmt = dbCon.prepareStatement(query);
    	      stmt.setString(1, password);
    	      stmt.setString(2, username);
    	      rs = stmt.executeQuery();
    	      // Any matching row counts as success, so duplicate rows make no difference.
    	      if(rs.next())
    	      {
    	          return true;
    	      }
    	      else
    	      {
    	      	return false;
    	      }
    	    } catch (SQLException ex) {
    	      System.out.println(ex.getMessage());
    	    } finally {
    	      try {
    	    	  if (stmt != null) stmt.close();
    	    	  if (rs != null) rs.close();
    	    	  if (dbCon != null) dbCon.close();
    	      } catch (SQLException e) {
    	        e.printStackTrace();
    	      }
    	    }
    	    // Only reached after a caught SQLException, so a database failure reads as a failed
    	    // login; the returns above still run the finally block first.
    	    return false;
    	  }
    
    public static String SendData(String username, String password) {
    	    // These stay null when no row matches or the query fails.
    	    String ime = null,racun = null,stanje = null;
    	    Connection dbCon = null;
    	    PreparedStatement stmt = null;
    	    ResultSet rs = null;
    	    String query = "select * from credentials where password = ? AND username = ?";
    	    try {
    	      dbCon = DriverManager.getConnection(dbURL, dbUsername, dbPassword);
    	      System.out.println("Connected");
    	      stmt = dbCon.prepareStatement(query);
    	      stmt.setString(1, password);
    	      stmt.setString(2, username);
    	      rs = stmt.executeQuery();
    	      if(rs.next())
    	      {
    	    	  ime = rs.getString("ime");
    	    	  racun = rs.getString("racun");
    	    	  stanje = rs.getString("stanje");
    	      }
    	    } catch (SQLException ex) {
    	      System.out.println(ex.getMessage());
    	    } finally {
    	      try {
    	    	  if (stmt != null) stmt.close();
    	    	  if (rs != null) rs.close();
    	    	  if (dbCon != null) dbCon.close();
    	      } catch (SQLException e) {
    	        e.printStackTrace();
    	      }
    	    }
    	    
    	    // For example, "Ana", "123" and "50" give "Ana:123:50". With no match the result is
    	    // "null:null:null". A colon inside a field would make the result ambiguous to split.
    	    return ime + ":" + racun + ":" + stanje;
    }
}
