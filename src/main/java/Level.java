/** The play field of one world. (skeleton) */
public class Level extends GameLevel {
}
