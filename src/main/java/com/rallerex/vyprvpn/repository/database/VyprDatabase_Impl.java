/*
 * Concrete Room database that hands out one instance of each of seven DAOs, each built lazily on
 * first request and reused afterwards. It also gives Room its open delegate, its invalidation
 * tracker and the tables to clear. The same seven table names appear in both the tracker and
 * clearAllTables, so a new table must be added to both lists. No auto migrations or auto-migration
 * specs are declared, so schema steps must come from Migration objects registered explicitly.
 */
package com.rallerex.vyprvpn.repository.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import app.wireguard.ConnectionEventDao;
import app.wireguard.ConnectionEventDaoImpl;
import app.wireguard.DatabaseOpenDelegate;
import app.wireguard.OpenVpnEventDao;
import app.wireguard.OpenVpnEventDaoImpl;
import app.wireguard.PerAppDao;
import app.wireguard.PerAppDaoImpl;
import dao.ReadAlertDao;
import dao.ReadAlertDao_Impl;
import app.wireguard.WifiNetworkDao;
import app.wireguard.WifiNetworkDaoImpl;
import app.wireguard.WireGuardVpnEventDao;
import app.wireguard.WireGuardVpnEventDaoImpl;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VyprDatabase_Impl extends VyprDatabase {
  // Each Lazy builds its DAO around this database the first time getValue runs; Kotlin's default
  // lazy mode is synchronized, so concurrent first calls share one instance.
  public final Lazy<com.rallerex.vyprvpn.repository.database.ServerDao> serverDao =
      LazyKt.lazy(() -> new ServerDao_Impl(this));

  public final Lazy<WifiNetworkDao> wifiNetworkDao = LazyKt.lazy(() -> new WifiNetworkDaoImpl(this));

  public final Lazy<PerAppDao> perAppDao = LazyKt.lazy(() -> new PerAppDaoImpl(this));

  public final Lazy<ConnectionEventDao> connectionEventDao =
      LazyKt.lazy(() -> new ConnectionEventDaoImpl(this));

  public final Lazy<OpenVpnEventDao> openVpnEventDao =
      LazyKt.lazy(() -> new OpenVpnEventDaoImpl(this));

  public final Lazy<WireGuardVpnEventDao> wireGuardVpnEventDao =
      LazyKt.lazy(() -> new WireGuardVpnEventDaoImpl(this));

  public final Lazy<ReadAlertDao> readAlertDao = LazyKt.lazy(() -> new ReadAlertDao_Impl(this));

  @Override
  public final RoomOpenDelegate createOpenDelegate() {
    // RoomOpenDelegate is Room's hook for creating, validating and opening the schema; here
    // DatabaseOpenDelegate supplies it, built around this instance.
    return new DatabaseOpenDelegate(this);
  }

  // DatabaseOpenDelegate.onOpen starts the invalidation tracker through this; the Room method is
  // protected and the delegate lives in another package.
  public final void initInvalidationTracker(SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  public final List<Migration> createAutoMigrations(Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    // A fresh empty list, so Room runs no auto migrations.
    return new ArrayList<>();
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps stay empty and the tracker watches
    // exactly the seven tables named below.
    final Map<String, String> shadowTablesMap = new LinkedHashMap<>();
    final Map<String, Set<String>> viewTables = new LinkedHashMap<>();
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "Server", "WifiNetwork", "PerApp", "ConnectionEvent", "OpenVpnEvent", "WireGuardVpnEvent", "ReadAlert");
  }

  @Override
  public void clearAllTables() {
    // Deletes rows from the same seven tables the tracker watches; a table left off this list
    // keeps its rows after clearAllTables.
    super.performClear(false, "Server", "WifiNetwork", "PerApp", "ConnectionEvent", "OpenVpnEvent", "WireGuardVpnEvent", "ReadAlert");
  }

  @Override
  public final Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final LinkedHashMap<KClass<?>, List<KClass<?>>> _typeConvertersMap = new LinkedHashMap<>();
    // No DAO needs type converters
    final List<KClass<?>> noConverters = (List) EmptyList.INSTANCE;
    // Each DAO key points to the one shared empty list, so Room expects no converter for any of
    // them.
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(ServerDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(WifiNetworkDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(PerAppDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(ConnectionEventDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(OpenVpnEventDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(WireGuardVpnEventDao.class), noConverters);
    _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(ReadAlertDao.class), noConverters);
    return _typeConvertersMap;
  }

  @Override
  public final Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // An empty set means no AutoMigrationSpec has to be supplied when the database is built.
    return new LinkedHashSet<>();
  }

  @Override
  public final ServerDao serverDao() {
    // Every call returns the same ServerDao, created on the first call.
    return serverDao.getValue();
  }

  @Override
  public final WifiNetworkDao wifiNetworkDao() {
    return wifiNetworkDao.getValue();
  }

  @Override
  public final PerAppDao perAppDao() {
    return perAppDao.getValue();
  }

  @Override
  public final ConnectionEventDao connectionEventDao() {
    return connectionEventDao.getValue();
  }

  @Override
  public final OpenVpnEventDao openVpnEventDao() {
    return openVpnEventDao.getValue();
  }

  @Override
  public final WireGuardVpnEventDao wireGuardVpnEventDao() {
    return wireGuardVpnEventDao.getValue();
  }

  @Override
  public final ReadAlertDao readAlertDao() {
    return readAlertDao.getValue();
  }
}
