/*
 * Keeps a tic-tac-toe grid where 0 marks an empty cell and any other int is a player's piece, plus
 * a move counter and a difficulty value. dropPiece and undo each change one cell and move the
 * counter up or down, and check reads rows, columns and diagonals at fixed indices 0 to 2 to
 * report the game state.
 */
package com.ai.tictactoe;

public class Board {
	private int size = 3;
	private int t[][] = new int[size][size];	//存放棋盤	
	private int diffcult = 0;
	private int step;

	public Board(){
		this(2);	//藉由Board(int size)初始化棋盤
	}
	
	public Board(int size){
		this.size = size;
		step = 0;
	}
	
	/**
	 * Copies into b, not from it; b takes this board's grid array itself, so later moves on either
	 * board show on both.
	 */
	public void CopyBoard(Board b){
		b.t = this.t;
		b.step = this.step;
		b.diffcult = this.diffcult;
		b.size = this.size;
	}

	public int[][] getBoard() {
		return t;
	}

	public int getBoard(int x, int y) {
		return t[x][y];
	}

	public int getStep() {
		return step;
	}
	
	public void SetDiffcult(int diffcult){
		this.diffcult = diffcult;
	}
	
	public int GetDiffcult(){
		return this.diffcult;
	}

	public void undo(int x, int y) {
		t[x][y] = 0;
		--step;
	}
	
	/**
	 * Returns 1 when player 1 owns a full line, -1 when another nonzero value does, 3 while any
	 * cell is still empty, and 0 for a full grid with no line; a first row of 1,1,1 returns 1
	 * before any column is looked at.
	 */
	public int check() { //目前是3*3形式
		
        // the row cases
        for (int row = 0; row <= t.length-1; row++) {
                if (t[row][0] == t[row][1] && t[row][0] == t[row][2]	//是否有連線
                	&& t[row][0] != 0	
                	) {
                	if(t[row][0] == 1){ 				//電腦連線才回傳-1
                		return 1;
                	}
                	else
                		return -1; 					//電腦連線
                }
        }
        
        // the column cases
        for (int column = 0; column <= t[0].length-1; column++) {
                if (t[0][column] == t[1][column]&& t[0][column] == t[2][column]
                	&& t[0][column] != 0
                	) {
                	if(t[0][column] == 1){
                		return 1;
                	}
                	else
                		return -1; 					//電腦連線
                }
        }

        // the diagonal cases
    	if(((t[0][0] == t[1][1] && t[0][0] == t[2][2]) || 		//是否有連線
    		 t[0][2] == t[1][1] && t[0][2] == t[2][0]) && t[1][1] != 0
    	){	 
	    	// The centre belongs to both diagonals, so its value names the winner whichever
	    	// diagonal matched.
	    	if(t[1][1] == 1){
	    		return 1;
	    	}
	    	else
	    		return -1; 					//電腦連線
    	}
    	

        // no winner
    	for(int i=0; i<=t.length-1; i++){
    		for(int j=0; j<=t[i].length-1; j++){
    			if(t[i][j] == 0)
    				return 3; //還有棋
    		}
    	}
        return 0; //遊戲為平手
	}
	

	public void dropPiece(PieceLocation loc) {
		t[loc.getX()][loc.getY()] = loc.getPlayer();	//放入棋子存成int
		++step;	//累計遊戲步驟
	}
}
