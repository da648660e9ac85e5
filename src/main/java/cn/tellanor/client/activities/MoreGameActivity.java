package cn.tellanor.client.activities;

/**
 * 更多游戏：全部分类的游戏列表（不带 cat_id 即 0）
 */
public class MoreGameActivity extends GameListActivity {
}
