/**
 * Keeps the game's sprites and runs one update-and-collision pass over them. Each pass updates
 * every sprite and recomputes its depth from its bottom edge. A mug or beer sprite also looks for
 * the first sprite in list order that passes a class filter and overlaps it, then applies the game
 * effect. Effects write shared static state in BeerBarGame (score, lives, poseTicks, lostBonus)
 * and play sounds through BeerBarGame.sound. Sprite types are told apart by exact runtime class,
 * compared with ==, so a subclass of a listed sprite type never matches.
 */
public final class CollisionList extends ActorList
{
    /**
     * Each class reference comes from a throwaway instance, so building a CollisionList also
     * constructs one sprite of each of these five types.
     */
    private Class playerClass = new PlayerSprite().getClass();

    private Class beerClass = new BeerSprite().getClass();

    private Class bratClass = new ConveyorSprite().getClass();

    private Class mugClass = new BulletSprite().getClass();

    private Class barkeepClass = new BossSprite().getClass();

    /**
     * Updates every sprite once per pass and handles at most one collision for each mug or beer
     * sprite.
     */
    public final void resolveCollisions()
    {
        // size() is re-read on every loop test, so the bound follows the list's current length.
        int index = 0;

        while (index < this.size())
        {
            int partnerIndex;
            try
            {
                Sprite sprite = (Sprite) this.elementAt(index);
                sprite.update();

                // Only mugs and beers start collision checks; other pairs are reached only as
                // their partners.
                if (sprite.getClass() == this.mugClass || sprite.getClass() == this.beerClass)
                {
                    partnerIndex = this.findCollisionPartner(sprite);
                    if (partnerIndex >= 0)
                    {
                        this.handleCollision(sprite, (Sprite) this.elementAt(partnerIndex), this);
                    }
                }

                // Depth is the sprite's bottom edge, taken after the update and any collision
                // move; for example y 40 and height 16 give depth 56.
                sprite.depth = sprite.y + sprite.height;

                ++index;
            }
            catch (Exception e)
            {
                // A sprite that throws, for example on the Sprite cast, is skipped, and the index
                // still advances so the loop cannot stall.
                ++index;
                continue;
            }
        }
    }

    /**
     * Returns the index of the first other sprite, in list order, that passes the class filter and
     * for which collidesWith is true, or -1. Its only caller passes mugs and beers, so the filter
     * only keeps a mug from matching a beer and a beer from matching a mug; a beer can still match
     * another beer.
     */
    private int findCollisionPartner(Sprite sprite)
    {
        Class spriteClass = sprite.getClass();

        for (int i = 0; i < this.size(); ++i)
        {
            try
            {
                Sprite other = (Sprite) this.elementAt(i);
                Class otherClass = other.getClass();

                // Rules out self-collision, mug/beer pairs both ways, and pairs starting from a
                // player, brat or barkeep against the listed classes.
                if ((other != sprite)
                    && ((spriteClass != this.playerClass) || ((otherClass != this.mugClass) && (otherClass != this.bratClass) && (otherClass != this.beerClass)))
                    && ((spriteClass != this.bratClass) || ((otherClass != this.mugClass) && (otherClass != this.playerClass) && (otherClass != this.beerClass)))
                    && ((spriteClass != this.mugClass) || (otherClass != this.beerClass))
                    && ((spriteClass != this.beerClass) || (otherClass != this.mugClass))
                    && ((spriteClass != this.barkeepClass) || ((otherClass != this.beerClass)
                    && (otherClass != this.mugClass) && (otherClass != this.bratClass) && (otherClass != this.playerClass)))
                    && (sprite.collidesWith(other)))
                {
                    return i;
                }
            }
            catch (Exception e)
            {
            }
        }

        // The caller treats any negative result as no partner.
        return -1;
    }

    /**
     * The list argument is used only to reach the class references. Setting finished marks a beer
     * or mug as spent, and every branch checks it first, so a later overlap does not score, cost a
     * life or stop the brat a second time.
     */
    private void handleCollision(Sprite sprite1, Sprite sprite2, CollisionList list)
    {
        Class firstClass = sprite1.getClass();
        Class secondClass = sprite2.getClass();

        // A beer with frameIndex 2 is ignored; the brat branch below sets frameIndex 2 only on
        // the partner, not on the beer.
        if ((firstClass == list.beerClass) && (sprite1.frameIndex != 2))
        {
            // A beer reaching the player is parked at (0,0) with zero velocity, adds one point and
            // sets the player's frame to 5. Sound 4 plays only while the round is running.
            if ((secondClass == list.playerClass) && (!sprite1.finished))
            {
                sprite1.finished = true;
                sprite1.setVelocity(0, 0);
                sprite1.setPosition(0, 0);
                BeerBarGame.score++;

                sprite2.frameIndex = 5;

                BeerBarGame.poseTicks = 6;
                if(!BeerBarGame.roundOver)
                {
                    BeerBarGame.sound.play(4, 50, 1, 1);
                }
            }
            else if ((secondClass == list.bratClass) && (!BeerBarGame.roundOver)
                && (sprite1.x < 88) && (ConveyorSprite.serving) && (!sprite1.finished))
            {
                sprite1.finished = true;
                sprite1.setVelocity(0, 0);
                sprite1.setPosition(0, 0);
                BeerBarGame.sound.play(2, 50, 1, 1);

                sprite2.frameIndex = 2;
                BeerBarGame.poseTicks = 6;
                BeerBarGame.lives--;
            }
        }

        if (firstClass == list.mugClass)
        {
            // A mug caught by a serving brat is only marked finished, not moved. The brat's frame
            // is set to 3 and the pose is held for 10 ticks instead of 6.
            if ((!sprite1.finished) && (secondClass == list.bratClass)
                && (!BeerBarGame.roundOver) && (ConveyorSprite.serving))
            {
                sprite1.finished = true;
                sprite2.frameIndex = 3;
                BeerBarGame.poseTicks = 10;
                BeerBarGame.sound.play(2, 50, 1, 1);
            }

            // Only after the round is over does a mug reaching the player stop it and mark the
            // bonus lost.
            if ((!sprite1.finished)
                && (secondClass == list.playerClass)
                && (BeerBarGame.roundOver)
                && (sprite1.frameIndex != 4))
            {
                // The player's frame is set to 7 and its motion stops; mugs whose frameIndex is 4
                // never trigger this.
                sprite2.frameIndex = 7;
                sprite2.setVelocity(0, 0);
                BeerBarGame.lostBonus = true;
                BeerBarGame.poseTicks = 6;
            }
        }
    }
}
