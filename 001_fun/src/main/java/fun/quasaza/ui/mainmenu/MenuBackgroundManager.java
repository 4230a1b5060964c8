/*
 * Manages the main-menu background: a built-in default texture or one of a fixed list of remote
 * images, which are downloaded once into a cache folder, decoded on a pool thread and registered
 * as a texture on the client thread. Static state is shared between those threads, with loading,
 * progress, pending and error exposed for a UI to poll. Only one selection is processed at a time,
 * and the chosen id is persisted so initialize can restore it on the next start. Rendering crops
 * the current texture to fill the screen and darkens it.
 */
package fun.quasaza.ui.mainmenu;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class MenuBackgroundManager {
    // Read before ENTRIES, whose urls are built from it during class initialisation.
    private static final String RAW_ROOT=System.getProperty("quasaza.backgrounds.api","https://assets.example/storage/main/backgrounds/");
    public static final class_2960 DEFAULT_TEXTURE=class_2960.method_60655("enough","textures/mainmenu/bg.png");
    /**
     * The default entry has no url and is never downloaded.
     */
    public static final Entry DEFAULT=new Entry("default","Текущий фон",null);
    /**
     * Every other entry's title and url are derived from its id by entry.
     */
    public static final List<Entry> ENTRIES=List.of(DEFAULT,
        entry("ancient-blue-hall"),entry("astral-forest"),entry("autumn-lake"),entry("blossom-city"),
        entry("blue-cavern"),entry("castle-garden"),entry("cave-lanterns"),entry("cavern-wheel"),
        entry("chain-cavern"),entry("cherry-village"),entry("crimson-arcade"),entry("crystal-tree"),
        entry("deep-cavern"),entry("ember-cavern"),entry("enchanted-lake"),entry("fire-temple"),
        entry("floating-islands"),entry("glowing-cavern"),entry("golden-street"),entry("lantern-gate"),
        entry("launcher-blue-cavern"),entry("market-arcade"),entry("modern-villa-day"),entry("modern-villa-rain"),
        entry("modern-villa-sunrise"),entry("moonlit-pavilion"),entry("mountain-lake"),entry("nether-portal-hall"),
        entry("riverside-house"),entry("sunrise-pagoda-lake"),entry("sunrise-pagoda"),entry("sunset-fantasy-village"),
        entry("sunset-ruins"),entry("village-workshop"),entry("white-city"),entry("winter-pagoda"));
    /**
     * A 12 MiB cap, checked against both the declared length and the bytes actually read.
     */
    private static final long MAX_DOWNLOAD_BYTES=12L*1024L*1024L;
    private static final HttpClient HTTP=HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Per-id memo of whether a cached file exists, filled by isCached and download and cleared
     * when a cached file fails to decode.
     */
    private static final java.util.Map<String,Boolean> CACHED=new ConcurrentHashMap<>();
    private static Entry selected=DEFAULT;
    private static class_2960 texture=DEFAULT_TEXTURE;
    private static int textureWidth=1920,textureHeight=1080;
    /**
     * Volatile because the download task writes these while the client thread reads them.
     */
    private static volatile float progress;
    private static volatile String error;
    private static volatile boolean loading;
    private static volatile Entry pending;
    private static boolean initialized;
    private MenuBackgroundManager(){}

    public static void initialize(class_310 client){
        if(initialized)return;initialized=true;
        String id=readSelection(client);
        // An unknown or missing saved id leaves the default in place.
        ENTRIES.stream().filter(e->e.id().equals(id)).findFirst().ifPresent(e->select(client,e));
    }

    public static void select(class_310 client,Entry entry){
        // Requests made while another load is running are dropped rather than queued.
        if(loading||client==null)return;
        error=null;
        // The default needs no I/O, so it is switched and saved at once.
        if(entry==DEFAULT){selected=DEFAULT;texture=DEFAULT_TEXTURE;textureWidth=1920;textureHeight=1080;saveSelection(client,DEFAULT.id());return;}
        loading=true;pending=entry;progress=0.04f;
        CompletableFuture.runAsync(()->{
            try{
                Path file=cacheDir(client).resolve(entry.id()+".png");
                // A missing or zero-byte cache file triggers a download; otherwise the cached
                // image is reused without network access.
                if(!Files.isRegularFile(file)||Files.size(file)==0)download(entry,file);
                progress=0.92f;
                try(java.io.InputStream in=Files.newInputStream(file)){
                    class_1011 image;
                    // An unreadable cached file is removed, so the next selection downloads it again.
                    try{image=class_1011.method_4309(in);}catch(Exception ex){in.close();Files.deleteIfExists(file);CACHED.remove(entry.id());throw ex;}
                    // texture registration has to happen on the client thread
                    client.execute(()->register(client,entry,image));
                }
            }catch(Exception ex){loading=false;pending=null;progress=0f;error=ClientLanguage.text("ui.background.download_failed","Не удалось загрузить фон");}
        });
    }

    /**
     * Streams the image into a .part file beside the target and moves it into place only after a
     * complete, size-checked transfer, so an interrupted download never leaves a partial file
     * under the cached name.
     */
    private static void download(Entry entry,Path target)throws Exception{
        Files.createDirectories(target.getParent());
        Path temp=target.resolveSibling(target.getFileName()+".part");
        Files.deleteIfExists(temp);
        HttpRequest req=HttpRequest.newBuilder(URI.create(entry.url())).timeout(Duration.ofSeconds(45)).header("User-Agent","cryem").GET().build();
        HttpResponse<java.io.InputStream> res=HTTP.send(req,HttpResponse.BodyHandlers.ofInputStream());
        if(res.statusCode()/100!=2)throw new IllegalStateException("HTTP "+res.statusCode());
        long expected=res.headers().firstValueAsLong("Content-Length").orElse(-1L);
        // An unknown length reads as -1 and passes this check; the loop below still enforces the
        // cap.
        if(expected>MAX_DOWNLOAD_BYTES)throw new IllegalStateException("Background is too large");
        try(java.io.InputStream in=res.body();OutputStream out=Files.newOutputStream(temp)){
            byte[] buffer=new byte[32768];int n;long total=0;
            // Progress maps bytes into 0.08 to 0.88: with 10 MB expected and 5 MB read it is 0.08
            // + 0.5 × 0.8 = 0.48; without a length it stays at 0.35.
            while((n=in.read(buffer))>=0){total+=n;if(total>MAX_DOWNLOAD_BYTES)throw new IllegalStateException("Background is too large");out.write(buffer,0,n);progress=expected>0?Math.min(.88f,.08f+total/(float)expected*.8f):.35f;}
        }catch(Exception ex){Files.deleteIfExists(temp);throw ex;}
        // The file is recorded as cached only once it sits at its final name.
        Files.move(temp,target,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);CACHED.put(entry.id(),true);
    }

    /**
     * Runs on the client thread; it makes the entry current only after the texture is registered,
     * and always ends the load.
     */
    private static void register(class_310 client,Entry entry,class_1011 image){
        try{
            // Hyphens become underscores, giving each remote entry its own texture id.
            class_2960 id=class_2960.method_60655("enough","mainmenu/remote_"+entry.id().replace('-','_'));
            class_1043 nativeTexture=new class_1043(image);nativeTexture.method_4527(true,true);client.method_1531().method_4616(id,nativeTexture);
            textureWidth=image.method_4307();textureHeight=image.method_4323();texture=id;selected=entry;saveSelection(client,entry.id());progress=1f;
        }catch(Exception ex){image.close();error=ClientLanguage.text("ui.background.open_failed","Не удалось открыть фон");}
        finally{loading=false;pending=null;}
    }

    /**
     * Images and the selection file live under quasaza/backgrounds inside the path held by the
     * client's field_1697.
     */
    private static Path cacheDir(class_310 client){return client.field_1697.toPath().resolve("quasaza").resolve("backgrounds");}
    private static Path settingsFile(class_310 client){return cacheDir(client).resolve("selection.properties");}

    private static String readSelection(class_310 client){
        Properties props=new Properties();
        // Any read failure, including a missing file on first start, falls back to the default id.
        try(java.io.InputStream in=Files.newInputStream(settingsFile(client))){props.load(in);return props.getProperty("selected",DEFAULT.id());}catch(Exception ignored){return DEFAULT.id();}
    }

    private static void saveSelection(class_310 client,String id){
        // Save errors are ignored; the choice is then simply not restored on the next start.
        try{Files.createDirectories(cacheDir(client));Properties props=new Properties();props.setProperty("selected",id);try(OutputStream out=Files.newOutputStream(settingsFile(client))){props.store(out,"cryem main menu");}}catch(Exception ignored){}
    }

    /**
     * Builds the title by capitalising each hyphen-separated word, so autumn-lake becomes Autumn
     * Lake, and the url by appending the id and .png to RAW_ROOT.
     */
    private static Entry entry(String id){
        String[] parts=id.split("-");StringBuilder title=new StringBuilder();
        for(String part:parts){if(!title.isEmpty())title.append(' ');title.append(part.substring(0,1).toUpperCase(Locale.ROOT)).append(part.substring(1));}
        return new Entry(id,title.toString(),RAW_ROOT+id+".png");
    }

    public static Entry selected(){return selected;}
    public static class_2960 texture(){return texture;}
    public static int textureWidth(){return textureWidth;}
    public static int textureHeight(){return textureHeight;}
    public static boolean loading(){return loading;}
    public static float progress(){return progress;}
    public static Entry pending(){return pending;}
    public static String error(){return error;}
    public static void drawSelectedBackground(class_332 ctx,int width,int height){
        class_310 client=class_310.method_1551();
        class_2960 bg=texture;
        try{
            // The texture setting is re-applied every frame; lookup failures are ignored so
            // drawing still proceeds.
            class_1044 registered=client.method_1531().method_4619(bg);
            if(registered!=null)registered.method_4527(true,true);
        }catch(Throwable ignored){}
        int iw=Math.max(1,textureWidth),ih=Math.max(1,textureHeight);
        float screenAspect=width/(float)Math.max(1,height),textureAspect=iw/(float)ih;
        // crop the source region so the image covers the screen without stretching
        float sx=0,sy=0;int sw=iw,sh=ih;
        // A screen wider than the image trims top and bottom: a 2560x1080 screen on a 1920x1080
        // image gives sh = 810 and sy = 135; a narrower screen trims the sides instead.
        if(screenAspect>textureAspect){sh=Math.round(iw/screenAspect);sy=(ih-sh)*.5f;}
        else if(screenAspect<textureAspect){sw=Math.round(ih*screenAspect);sx=(iw-sw)*.5f;}
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // faint offset copies soften the image slightly
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,0f,0f,1f);
        // Offsets stay under half a unit, four axial at 5.5 % alpha and four diagonal at 3.5 %.
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,.45f,0f,.055f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,-.45f,0f,.055f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,0f,.45f,.055f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,0f,-.45f,.055f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,.35f,.35f,.035f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,-.35f,.35f,.035f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,.35f,-.35f,.035f);
        drawBackgroundPass(ctx,bg,width,height,sx,sy,sw,sh,iw,ih,-.35f,-.35f,.035f);
        ctx.method_51452();
        // Resets the shader colour left by the last pass so later draws are not made translucent.
        RenderSystem.setShaderColor(1f,1f,1f,1f);
        RenderSystem.disableBlend();
        drawBackgroundDim(ctx,width,height);
    }

    /**
     * Darkens the whole screen, then adds a gradient fading out over the top 30 % of the height
     * and one darkening toward the bottom over the last 34 %.
     */
    public static void drawBackgroundDim(class_332 ctx,int width,int height){
        RenderUtil.drawRect(ctx,0f,0f,width,height,0x4A000000);
        RenderUtil.drawGradientRect(ctx,0,0,width,height*.30f,0x5C000000,0);
        RenderUtil.drawGradientRect(ctx,0,height*.66f,width,height*.34f,0,0x6A000000);
    }

    /**
     * Draws the cropped source region stretched to the full screen, shifted by dx and dy, at the
     * given alpha set through the shader colour.
     */
    private static void drawBackgroundPass(class_332 ctx,class_2960 bg,int width,int height,float sx,float sy,int sw,int sh,int iw,int ih,float dx,float dy,float alpha){
        RenderSystem.setShaderColor(1f,1f,1f,alpha);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(dx,dy,0.0F);
        ctx.method_25302(class_1921::method_62277,bg,0,0,sx,sy,width,height,sw,sh,iw,ih);
        ctx.method_51452();
        ctx.method_51448().method_22909();
    }
    /**
     * The first answer per id is memoised from the file check, so a file appearing later is not
     * seen until download or a decode failure updates the map.
     */
    public static boolean isCached(class_310 client,Entry entry){
        return entry==DEFAULT||CACHED.computeIfAbsent(entry.id(),id->Files.isRegularFile(cacheDir(client).resolve(id+".png")));
    }

    /**
     * id keys the saved selection, cache file and texture name; url is null only for DEFAULT.
     */
    public record Entry(String id,String title,String url){
        /**
         * Localised title with the derived title as fallback; the default entry uses its own key.
         */
        public String displayTitle(){return "default".equals(id)?ClientLanguage.text("ui.background.current","Текущий фон"):ClientLanguage.text("ui.background.entry."+id,title);}
    }
}
