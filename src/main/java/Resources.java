// Holds the one SpriteCache that every scene loads its tilesets through.
public final class Resources {

    public static SpriteCache spriteCache = new SpriteCache();
}
