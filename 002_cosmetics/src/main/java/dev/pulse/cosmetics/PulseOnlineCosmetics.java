/*
 * Syncs cosmetic selections and graffiti between this client and an HTTP backend, and answers
 * which cosmetic entry to render for a given entity. tick, called with the client each frame,
 * resets state when the world or player is missing, publishes local selections, sends heartbeats
 * and queries the backend for nearby players and the current graffiti context. A background event
 * loop holds a server-sent event stream open and feeds pushed updates into the same remote map and
 * graffiti state that the queries fill. Network work runs on a two-thread daemon pool. Results
 * that touch client objects are handed back through client.execute.
 */
package dev.pulse.cosmetics;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_742;

public final class PulseOnlineCosmetics {
 private static final PulseOnlineCosmetics INSTANCE=new PulseOnlineCosmetics();
 private static final String DEFAULT_API="https://cosmetics.example";
 private static final long QUERY_FALLBACK_MS=10*60_000L;
 private static final int EVENT_READ_TIMEOUT_MS=40_000;
 private static final int MAX_QUERY_PLAYERS=200;
 private static final String[] SYNC_CATEGORIES={"WINGS","CAPE","HAT","BODYWEAR","PET"};

 /**
  * eventLoop never returns while uninterrupted, so it holds one of the two threads for good.
  * Queries, publishes, heartbeats and graffiti drains all share the other thread.
  */
 private final ScheduledExecutorService io=Executors.newScheduledThreadPool(2,runnable->{
  Thread thread=new Thread(runnable,"pulse-online-cosmetics");
  thread.setDaemon(true);
  return thread;
 });
 /**
  * Keyed by player UUID. It is written from pool threads and from the client thread, hence the
  * concurrent map.
  */
 private final Map<UUID,RemoteSelection> remote=new ConcurrentHashMap<>();
 private final AtomicBoolean queryInFlight=new AtomicBoolean();
 private final AtomicBoolean graffitiQueryInFlight=new AtomicBoolean();
 /**
  * A single slot where only the latest graffiti query matters; later calls overwrite earlier ones
  * that have not been taken yet.
  */
 private final AtomicReference<GraffitiQuery> pendingGraffitiQuery=new AtomicReference<>();
 private final AtomicBoolean eventLoopStarted=new AtomicBoolean();
 /**
  * Bumped on each subscription change so the event loop can tell that the connection it opened is
  * for an outdated server or dimension.
  */
 private final AtomicLong eventContextRevision=new AtomicLong();
 private final String clientId=loadClientId();
 /**
  * Trailing slashes are stripped so that appending paths that start with "/" never yields a double
  * slash; "host///" becomes "host".
  */
 private final String apiBase=System.getProperty("pulse.cosmetics.api",DEFAULT_API).replaceAll("/+$","");

 private UUID localUuid;
 private String rosterFingerprint="";
 private long lastRosterCheck;
 private long lastQuery;
 private long nextHeartbeat;
 private volatile String graffitiContext="";
 private long lastGraffitiQuery;
 private volatile long lastCosmeticRevision;
 private volatile long lastGraffitiRevision;
 private volatile boolean forceRefresh=true;
 private volatile boolean publishOnJoin=true;
 private volatile String eventServerKey;
 private volatile String eventDimension;
 private volatile HttpURLConnection activeEventConnection;
 private ScheduledFuture<?> pendingPublish;

 public static PulseOnlineCosmetics getInstance(){return INSTANCE;}
 private PulseOnlineCosmetics(){}

 public void start(){if(eventLoopStarted.compareAndSet(false,true))io.execute(this::eventLoop);}

 public void tick(class_310 client){
  start();
  // With no world or player, every per-session field is reset and the event subscription drops its
  // graffiti parameters, so the next join starts from scratch.
  if(client==null||client.field_1724==null||client.field_1687==null){
   localUuid=null;rosterFingerprint="";remote.clear();graffitiContext="";publishOnJoin=true;
   updateEventContext(null,null);
   return;
  }

  UUID current=client.field_1724.method_5667();
  // A new UUID means a different identity, so the roster, publish flag and heartbeat timer are
  // reset to act as a fresh join.
  if(!current.equals(localUuid)){
   localUuid=current;
   rosterFingerprint="";
   publishOnJoin=true;
   forceRefresh=true;
   nextHeartbeat=0L;
  }

  if(publishOnJoin){publishOnJoin=false;publishLocalState();}
  long now=System.currentTimeMillis();
  if(now>=nextHeartbeat){
   // The next heartbeat falls 75,000 to 105,000 ms later, because nextLong excludes its upper
   // bound of 105,001.
   nextHeartbeat=now+ThreadLocalRandom.current().nextLong(75_000L,105_001L);
   io.execute(this::postHeartbeat);
  }
  // Roster checks are throttled to one every 2 s unless a refresh has been forced.
  if(!forceRefresh&&now-lastRosterCheck<2_000L)return;
  lastRosterCheck=now;

  List<UUID> players=loadedPlayerUuids(client);
  // The list is sorted in loadedPlayerUuids, so the same set of players always produces the same
  // string.
  String fingerprint=players.toString();
  boolean rosterChanged=!fingerprint.equals(rosterFingerprint);
  if(forceRefresh||rosterChanged||now-lastQuery>=QUERY_FALLBACK_MS){
   forceRefresh=false;
   rosterFingerprint=fingerprint;
   query(players);
   // After a roster change, a second query is forced 2 s later to pick up players who were still
   // loading.
   if(rosterChanged)io.schedule(()->{forceRefresh=true;return true;},2,TimeUnit.SECONDS);
  }

  String serverKey=SharedWorldKey.get(client);
  String dimension=SharedWorldKey.dimension(client);
  updateEventContext(serverKey,dimension);
  String context=serverKey+"|"+dimension;
  // The graffiti query runs when the server|dimension pair changes, or once QUERY_FALLBACK_MS (10
  // minutes) has passed since the last success.
  if(serverKey!=null&&dimension!=null&&(!context.equals(graffitiContext)||now-lastGraffitiQuery>=QUERY_FALLBACK_MS)){
   graffitiContext=context;
   queryGraffiti(serverKey,dimension);
  }
 }

 public synchronized void publishLocalState(){
  // Debounces publishing: calls within 150 ms cancel the pending post, so only the last one is
  // sent. synchronized guards pendingPublish across threads.
  if(pendingPublish!=null)pendingPublish.cancel(false);
  pendingPublish=io.schedule(this::postLocalState,150,TimeUnit.MILLISECONDS);
 }

 public CosmeticEntry entryForEntity(int entityId,CosmeticCategory category){
  class_310 client=class_310.method_1551();
  if(client==null||client.field_1687==null||client.field_1724==null)return null;
  class_1297 entity=client.field_1687.method_8469(entityId);
  if(!(entity instanceof class_742 player))return null;
  // If method_5767 is true, nothing is drawn for that player.
  if(player.method_5767())return null;
  // For field_1724 the local selection is used directly, bypassing both the remote map and the
  // showOther setting.
  if(player==client.field_1724)return CosmeticSelection.getEntry(category);
  if(!CosmeticDisplaySettings.showOther(category))return null;
  return entryFor(player.method_5667(),category);
 }

 public CosmeticEntry entryFor(UUID uuid,CosmeticCategory category){
  RemoteSelection selection=remote.get(uuid);
  if(selection==null||!selection.equipped)return null;
  int id=selection.id(category);
  CosmeticEntry entry=CosmeticCatalog.byId(id);
  // Returns null when the catalog id belongs to a different category, so a mismatched id never
  // renders in the wrong slot.
  return entry!=null&&entry.category()==category?entry:null;
 }

 public void publishGraffiti(String action,String serverKey,String dimension,class_2338 pos,class_2350 face,int graffitiId){
  if(serverKey==null||dimension==null||pos==null||face==null||localUuid==null)return;
  UUID playerUuid=localUuid;
  io.execute(()->{
   JsonObject body=new JsonObject();
   body.addProperty("clientId",clientId);body.addProperty("playerUuid",playerUuid.toString());
   body.addProperty("action",action);body.addProperty("serverKey",serverKey);body.addProperty("dimension",dimension);
   body.addProperty("x",pos.method_10263());body.addProperty("y",pos.method_10264());body.addProperty("z",pos.method_10260());
   // graffitiId is sent only for "upsert"; other actions identify the graffiti by position and
   // face alone.
   body.addProperty("face",face.method_10151());if("upsert".equals(action))body.addProperty("graffitiId",graffitiId);
   // If posting fails, the fallback timer is reset and the context is re-queried so local graffiti
   // is resynced with the server.
   try{request("/api/graffiti/state",body);}catch(Throwable ignored){lastGraffitiQuery=0L;queryGraffiti(serverKey,dimension);}
  });
 }

 private void postHeartbeat(){
  class_310 client=class_310.method_1551();JsonObject body=new JsonObject();
  body.addProperty("clientId",clientId);
  if(client!=null&&client.field_1724!=null)body.addProperty("username",client.field_1724.method_5477().getString());
  body.addProperty("modVersion","1.0.0");
  body.addProperty("gameVersion","1.21.4");
  // Failures are ignored; the next heartbeat follows the timer already set in tick.
  try{request("/api/pulse-cosmetics/heartbeat",body);}catch(Throwable ignored){}
 }

 private void postLocalState(){
  class_310 client=class_310.method_1551();
  // With no player, publishOnJoin is set again so the next tick retries; a failed request below
  // does the same.
  if(client==null||client.field_1724==null){publishOnJoin=true;return;}
  JsonObject body=new JsonObject();
  body.addProperty("clientId",clientId);body.addProperty("playerUuid",client.field_1724.method_5667().toString());
  body.addProperty("source","pulse");body.addProperty("cosmetic",encodeLocal());
  body.addProperty("equipped",hasAnyLocalSelection());
  try{request("/api/cosmetics/state",body);}catch(Throwable ignored){publishOnJoin=true;}
 }

 private String encodeLocal(){
  // Ids are joined in the fixed order WINGS, CAPE, HAT, BODYWEAR, PET. For example, WINGS 3 with
  // nothing else gives "3|-1|-1|-1|-1", which decode reads back by position.
  return String.join("|",Integer.toString(CosmeticSelection.get(CosmeticCategory.WINGS)),Integer.toString(CosmeticSelection.get(CosmeticCategory.CAPE)),Integer.toString(CosmeticSelection.get(CosmeticCategory.HAT)),Integer.toString(CosmeticSelection.get(CosmeticCategory.BODYWEAR)),Integer.toString(CosmeticSelection.get(CosmeticCategory.PET)));
 }

 private boolean hasAnyLocalSelection(){
  // A negative id means nothing is selected in that category, so equipped is true if any category
  // is 0 or above.
  return CosmeticSelection.get(CosmeticCategory.WINGS)>=0||CosmeticSelection.get(CosmeticCategory.CAPE)>=0||CosmeticSelection.get(CosmeticCategory.HAT)>=0||CosmeticSelection.get(CosmeticCategory.BODYWEAR)>=0||CosmeticSelection.get(CosmeticCategory.PET)>=0;
 }

 private void query(List<UUID> players){
  // With no other players loaded, all remote selections are dropped and no request is made.
  if(players.isEmpty()){remote.clear();return;}
  // Only one query runs at a time. A call made while another is in flight is skipped, and tick has
  // already stored the new fingerprint.
  if(!queryInFlight.compareAndSet(false,true))return;
  List<UUID> requested=List.copyOf(players);
  io.execute(()->{
   try{
    JsonObject body=new JsonObject();JsonArray ids=new JsonArray();requested.forEach(uuid->ids.add(uuid.toString()));body.add("playerUuids",ids);
    JsonArray sources=new JsonArray();sources.add("pulse");body.add("sources",sources);
    JsonArray states=request("/api/cosmetics/query",body).getAsJsonArray("states");
    Set<UUID> returned=new HashSet<>();
    if(states!=null)for(JsonElement element:states){
     if(!element.isJsonObject())continue;JsonObject state=element.getAsJsonObject();
     // States from another source are skipped; a state with no source field is accepted.
     if(state.has("source")&&!"pulse".equals(state.get("source").getAsString()))continue;
     UUID uuid=UUID.fromString(state.get("playerUuid").getAsString());returned.add(uuid);
     // A state missing any field throws out of the loop. That skips the removals and the lastQuery
     // update for this round.
     putIfNewer(uuid,decode(state.get("cosmetic").getAsString(),state.get("equipped").getAsBoolean(),state.get("updatedAt").getAsLong()));
    }
    // Requested players absent from the reply are removed, so their cosmetics stop rendering.
    requested.stream().filter(uuid->!returned.contains(uuid)).forEach(remote::remove);
    lastQuery=System.currentTimeMillis();
   }catch(Throwable ignored){}finally{queryInFlight.set(false);}
  });
 }

 private void queryGraffiti(String serverKey,String dimension){pendingGraffitiQuery.set(new GraffitiQuery(serverKey,dimension));startGraffitiQueryDrain();}
 private void startGraffitiQueryDrain(){
  if(!graffitiQueryInFlight.compareAndSet(false,true))return;
  io.execute(()->{
   try{
    GraffitiQuery query;
    // getAndSet(null) takes the newest pending query, so several requests queued during one fetch
    // collapse into a single follow-up.
    while((query=pendingGraffitiQuery.getAndSet(null))!=null){
     try{
      GraffitiQuery currentQuery=query;JsonObject body=new JsonObject();body.addProperty("serverKey",currentQuery.serverKey());body.addProperty("dimension",currentQuery.dimension());
      JsonArray graffiti=request("/api/graffiti/query",body).getAsJsonArray("graffiti");
      class_310 client=class_310.method_1551();
      // The fetched list is applied on the client thread.
      if(client!=null)client.execute(()->GraffitiManager.replaceOnline(currentQuery.serverKey(),currentQuery.dimension(),graffiti));
      lastGraffitiQuery=System.currentTimeMillis();
     }catch(Throwable ignored){}
    }
   }finally{
    graffitiQueryInFlight.set(false);
    // A query stored after the loop ended but before the flag cleared would otherwise be stranded,
    // so the drain restarts.
    if(pendingGraffitiQuery.get()!=null)startGraffitiQueryDrain();
   }
  });
 }

 // Keeps a server-sent event stream open, reconnecting with backoff or when the subscribed world changes.
 private void eventLoop(){
  long retry=2_000L;
  while(!Thread.currentThread().isInterrupted()){
   HttpURLConnection connection=null;
   // The revision is read before the keys, so a change that lands mid-read shows up as a revision
   // mismatch below.
   long contextRevision=eventContextRevision.get();
   String subscribedServer=eventServerKey;
   String subscribedDimension=eventDimension;
   try{
    String path="/api/events?clientId="+URLEncoder.encode(clientId,StandardCharsets.UTF_8);
    if(subscribedServer!=null&&subscribedDimension!=null){
     path+="&graffitiServerKey="+URLEncoder.encode(subscribedServer,StandardCharsets.UTF_8)
      +"&graffitiDimension="+URLEncoder.encode(subscribedDimension,StandardCharsets.UTF_8);
    }
    // If the context changed while the connection was opening, it is dropped and the loop
    // reconnects at once. The 40 s read timeout means a silent stream ends in the catch block.
    connection=open(path,"GET");activeEventConnection=connection;if(contextRevision!=eventContextRevision.get()){connection.disconnect();continue;}connection.setReadTimeout(EVENT_READ_TIMEOUT_MS);if(connection.getResponseCode()!=200)throw new IOException("HTTP "+connection.getResponseCode());
    // Backoff resets only after a 200 response.
    retry=2_000L;
    try(BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream(),StandardCharsets.UTF_8))){
     String line,event=null,data=null;
     while((line=reader.readLine())!=null){
      // Only the last data line of an event is kept; a blank line dispatches the event.
      if(line.startsWith("event:"))event=line.substring(6).trim();
      else if(line.startsWith("data:"))data=line.substring(5).trim();
      else if(line.isEmpty()){
       if("pulse_cosmetic".equals(event)&&data!=null){JsonObject payload=JsonParser.parseString(data).getAsJsonObject();noteRevision(payload,false);acceptEvent(payload);}
       else if("pulse_graffiti".equals(event)&&data!=null){JsonObject payload=JsonParser.parseString(data).getAsJsonObject();noteRevision(payload,true);acceptGraffitiEvent(payload);}
       else if("hello".equals(event)){forceRefresh=true;lastGraffitiQuery=0L;}
       else if("ping".equals(event)&&data!=null)acceptCheckpoint(JsonParser.parseString(data).getAsJsonObject());
       // When the stream ends normally, the try exits without an exception and the loop reconnects
       // with no sleep.
       event=data=null;
      }
     }
    }
   }catch(Throwable ignored){
    // updateEventContext disconnects the live stream, which lands here. The revision mismatch then
    // skips the sleep and resubscribes at once.
    if(contextRevision!=eventContextRevision.get()){retry=2_000L;continue;}
    // Waits grow 2 s, 4 s, 8 s and so on up to 60 s, each plus 0–499 ms of jitter.
    try{Thread.sleep(retry+ThreadLocalRandom.current().nextLong(500L));}catch(InterruptedException stopped){Thread.currentThread().interrupt();break;}
    retry=Math.min(60_000L,retry*2L);
   }finally{if(activeEventConnection==connection)activeEventConnection=null;if(connection!=null)connection.disconnect();}
  }
 }

 private void updateEventContext(String serverKey,String dimension){
  if(Objects.equals(eventServerKey,serverKey)&&Objects.equals(eventDimension,dimension))return;
  eventServerKey=serverKey;eventDimension=dimension;eventContextRevision.incrementAndGet();
  // Disconnecting makes the blocked read in eventLoop fail, forcing a resubscribe with the new
  // parameters.
  HttpURLConnection connection=activeEventConnection;if(connection!=null)connection.disconnect();
 }

 private void acceptEvent(JsonObject state){
  try{
   UUID uuid=UUID.fromString(state.get("playerUuid").getAsString());
   RemoteSelection decoded=decode(state.get("cosmetic").getAsString(),state.get("equipped").getAsBoolean(),state.get("updatedAt").getAsLong());
   class_310 client=class_310.method_1551();
   // Parsing happens on the pool thread; the map update runs on the client thread.
   if(client!=null)client.execute(()->putIfNewer(uuid,decoded));
  }catch(Throwable ignored){}
 }

 private void acceptGraffitiEvent(JsonObject event){
  class_310 client=class_310.method_1551();
  if(client==null)return;
  client.execute(()->{
   String eventContext=event.get("serverKey").getAsString()+"|"+event.get("dimension").getAsString();
   if(Objects.equals(graffitiContext,eventContext)){
    GraffitiManager.acceptOnlineEvent(event);
    // While a graffiti query is in flight, another is queued for this context so that a snapshot
    // fetched before this event is followed by one fetched after it.
    if(graffitiQueryInFlight.get())queryGraffiti(event.get("serverKey").getAsString(),event.get("dimension").getAsString());
   }
  });
 }

 private void noteRevision(JsonObject event,boolean graffiti){
  if(!event.has("revision"))return;
  long revision=event.get("revision").getAsLong();
  // Revisions only move forward; an older revision never lowers the stored value.
  if(graffiti)lastGraffitiRevision=Math.max(lastGraffitiRevision,revision);
  else lastCosmeticRevision=Math.max(lastCosmeticRevision,revision);
 }

 private void acceptCheckpoint(JsonObject payload){
  try{
   JsonObject revisions=payload.getAsJsonObject("pulseRevisions");if(revisions==null)return;
   long cosmetic=revisions.get("cosmetic").getAsLong();
   long graffiti=revisions.get("graffiti").getAsLong();
   // A checkpoint ahead of the last seen cosmetic revision means events were missed, so a full
   // roster query is forced.
   if(cosmetic>lastCosmeticRevision){lastCosmeticRevision=cosmetic;forceRefresh=true;}
   // The graffiti checkpoint is applied only when no server key is subscribed. Zeroing
   // lastGraffitiQuery makes tick's fallback condition true.
   if(eventServerKey==null&&graffiti>lastGraffitiRevision){lastGraffitiRevision=graffiti;lastGraffitiQuery=0L;}
  }catch(Throwable ignored){}
 }

 private JsonObject request(String path,JsonObject body)throws Exception{
  HttpURLConnection connection=open(path,"POST");connection.setDoOutput(true);
  byte[] payload=body.toString().getBytes(StandardCharsets.UTF_8);
  try(OutputStream output=connection.getOutputStream()){output.write(payload);}
  int status=connection.getResponseCode();
  if(status<200||status>=300)throw new IOException("HTTP "+status);
  // A 204 or an explicit zero length gives an empty object. An unknown length (-1) still parses
  // the body, and non-object JSON also becomes an empty object.
  if(status==204||connection.getContentLengthLong()==0L){connection.disconnect();return new JsonObject();}
  try(Reader reader=new InputStreamReader(connection.getInputStream(),StandardCharsets.UTF_8)){
   JsonElement element=JsonParser.parseReader(reader);
   return element.isJsonObject()?element.getAsJsonObject():new JsonObject();
  }finally{connection.disconnect();}
 }

 private HttpURLConnection open(String path,String method)throws Exception{
  HttpURLConnection connection=(HttpURLConnection)URI.create(apiBase+path).toURL().openConnection();
  // These timeouts apply to every request; eventLoop replaces the read timeout with 40 s.
  connection.setRequestMethod(method);connection.setConnectTimeout(10_000);connection.setReadTimeout(15_000);
  connection.setRequestProperty("Accept","application/json, text/event-stream");
  connection.setRequestProperty("Content-Type","application/json");
  connection.setRequestProperty("User-Agent","Mozilla/5.0 PulseCosmetics/1.0");
  return connection;
 }

 private List<UUID> loadedPlayerUuids(class_310 client){
  List<UUID> result=new ArrayList<>();
  for(class_742 player:client.field_1687.method_18456()){
   if(player==client.field_1724)continue;
   result.add(player.method_5667());
   // The cap is applied before sorting, so which 200 players are kept depends on the order
   // method_18456 returns them in.
   if(result.size()>=MAX_QUERY_PLAYERS)break;
  }
  result.sort(Comparator.comparing(UUID::toString));
  return result;
 }

 private void putIfNewer(UUID uuid,RemoteSelection next){
  if(localUuid!=null&&localUuid.equals(uuid))return;
  // On equal updatedAt the incoming state wins. The id for field_1724 is never stored, because it
  // renders from local selection.
  remote.compute(uuid,(ignored,old)->old==null||next.updatedAt>=old.updatedAt?next:old);
 }

 private static RemoteSelection decode(String encoded,boolean equipped,long updatedAt){
  // The -1 limit keeps empty fields, so positions stay aligned. For example, "3|x|7" gives ids
  // [3,-1,7,-1,-1]; unparsable or missing parts stay -1 and parts beyond five are ignored.
  String[] parts=encoded==null?new String[0]:encoded.split("\\|",-1);
  int[] ids=new int[]{-1,-1,-1,-1,-1};
  for(int i=0;i<Math.min(ids.length,parts.length);i++)try{ids[i]=Integer.parseInt(parts[i]);}catch(NumberFormatException ignored){}
  return new RemoteSelection(ids,equipped,updatedAt);
 }

 private static String loadClientId(){
  Path file=FabricLoader.getInstance().getConfigDir().resolve("pulse_cosmetics_online.json");
  try{
   // Passing the stored id through UUID.fromString rejects malformed values, which then fall
   // through to generating a new id.
   if(Files.isRegularFile(file)){JsonObject root=JsonParser.parseString(Files.readString(file)).getAsJsonObject();return UUID.fromString(root.get("clientId").getAsString()).toString();}
  }catch(Throwable ignored){}
  String id=UUID.randomUUID().toString();
  try{
   Files.createDirectories(file.getParent());JsonObject root=new JsonObject();root.addProperty("clientId",id);
   Files.writeString(file,new GsonBuilder().setPrettyPrinting().create().toJson(root),StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING);
  }catch(Throwable ignored){}
  // If writing fails, the new id is still used for this session, and another is generated on the
  // next start.
  return id;
 }

 /**
  * Category indices match the order encodeLocal writes and decode reads; an unlisted category
  * yields -1.
  */
 private record RemoteSelection(int[] ids,boolean equipped,long updatedAt){int id(CosmeticCategory category){int i=switch(category){case WINGS->0;case CAPE->1;case HAT->2;case BODYWEAR->3;case PET->4;default->-1;};return i<0?-1:ids[i];}}private record GraffitiQuery(String serverKey,String dimension){}}
